/*
 * Runs the producer side of the scheduler: one picking thread repeatedly calls pickJobs and puts
 * the results onto a bounded queue shared with a fixed pool of JobExecutor threads. start runs
 * _start inside a read-write JOBS data source scope, outside any segment. _start clears the
 * stopped flag, runs the two cleanup hooks, launches the executors and then the picking thread, in
 * that order. stop sets the flag, interrupts the picker and the idle executors, then waits a grace
 * period for the executors to end. A static registry keyed by name lets stopAll stop each picker
 * started through startPicking.
 */
package com.quametix.framework.scheduler;

import com.quametix.aws.CloudWatchUtil;
import com.quametix.framework.env.Env;
import com.quametix.framework.health.AppStatus;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.util.ErrorUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.LogProp;
import com.quametix.logging.KVL;
import com.quametix.persistence.DataSourceModule;
import com.quametix.persistence.QueryMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

public abstract class JobPicker<T> implements Runnable {

    /**
     * Capacity is twice the pool size; put blocks when it is full, so picking cannot run ahead of
     * the executors by more than that.
     */
    protected BlockingQueue<T> q;
    public List<JobExecutor<T>> executors;

    protected Thread pickingThread;
    public int queueSize;
    private int threadPoolSize;
    /**
     * Starts true, so calling stop before start only logs; executors and the picking loop both
     * poll it to exit.
     */
    protected volatile boolean stopped = true;
    /**
     * Number of executor threads found alive on the latest grace-period pass; reset at the start
     * of each pass.
     */
    public int stillLive = 0;
    protected String name;
    /**
     * Keyed by picker name; registering a second picker under the same name replaces the first in
     * the map.
     */
    private static Map<String, JobPicker> pickers = new HashMap<String, JobPicker>();
    public int sleepTime = 60*1000;
    public String serverId;
    
    protected JobPicker() {
        // With the default of 5 threads the queue capacity becomes 10.
        this.threadPoolSize(Env.intProp("scheduler.thread.pool.size", 5));
        this.serverId = Env.serverIp;
        
        if (Env.isProd()) {
            // In production the server address must not be a loopback value, or assert_ fails.
            GlobalUtil.assert_(!this.serverId.equals("127.0.0.1") && !this.serverId.equals("localhost"));
        }
    }
    
    /**
     * Replaces q with a new empty queue, so any jobs already queued are dropped; call it before
     * start.
     */
    public final void threadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
        GlobalUtil.log("Thread pool size " + threadPoolSize);
        queueSize = threadPoolSize * 2;
        q = new ArrayBlockingQueue<T>(queueSize);
    }
    
    public final void start() throws Exception {

        Callable c = new Callable() {
            @Override
            public Object call() throws Exception {
                _start();
                return null;
            }
        };

        c = QueryMode.wrap(c, DataSourceModule.JOBS, QueryMode.Mode.READ_WRITE, -1);
        SegmentConfig.invokeWithoutSegment(c);
    }
    
    public final void _start() throws Exception {
        log("Starting ");
        // The flag is cleared before executors start, otherwise they would see stopped and exit
        // immediately.
        stopped = false;
        // Cleanup of earlier picked and started jobs runs before any executor or picking thread
        // exists.
        clearOldPickedJobs();
        auditOldStartedJobs();
        startJobExecutors();
        startPickingThread();
    }
    
    public final boolean isStopped() throws Exception {
        return stopped;
    }
  
    protected void startPickingThread() {
        pickingThread = new Thread(this, name + "_picker");
        pickingThread.start();
    }
    
    @Override
    public final void run() {
        try {
            // Delays the first pick by Env.v(60000, 1) milliseconds.
            Thread.sleep(Env.v(60000, 1));
            Callable c = new Callable() {
                @Override
                public Object call() throws Exception {
                    _run();
                    return null;
                }
            };

            c = QueryMode.wrap(c, DataSourceModule.JOBS, QueryMode.Mode.READ_WRITE, -1);
            SegmentConfig.invokeWithoutSegment(c);
        } catch (Exception ex) {
            // Any failure here, including an interrupt during the initial sleep, ends the picking
            // thread with a runtime exception.
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public void _run() {

        int errCount = 0;
        int failureThreshold = 10;
        do {
            KVL.start("jobpicker", true);
            try {
                // Once more than 10 consecutive pick failures have occurred, every iteration first
                // sleeps a minute, until a pick returns a non-null list.
                if (errCount > failureThreshold) {
                    log("Too many errors " + errCount + " > " + failureThreshold + " So sleeping.");
                    Thread.sleep(60000L);
                }
                
                List<T> jobs = pickJobs();

                // A null result neither records a pick nor resets the error count; an empty list
                // counts as a successful pick and leads to a sleep.
                if (jobs != null) {
                    // Records the time of this picker's latest successful pick and counts it in
                    // CloudWatch under the app server name.
                    AppStatus.jobMap.put(name, System.currentTimeMillis());
                    CloudWatchUtil.incr(name + "_picks", Env.inst.appServerName, 1);
                    if (jobs.isEmpty()) {
                        // The empty-pick sleep comes from a configurable setting, with sleepTime
                        // (one minute by default) supplied for both fallback values.
                        Integer emptySleepTime = Env.v("jobs.empty_pick.sleeptime.millis", sleepTime, sleepTime);
                        Thread.sleep(emptySleepTime);
                    } else {
                        KVL.put("current_queue_size",q.size());
                        for (T job : jobs) {
                            // Blocks while the queue is full; stop interrupts the picking thread
                            // out of this wait.
                            q.put(job);
                        }
                    }
                    if (errCount > failureThreshold) {
                        log("Reset the err Count");
                    }
                    errCount = 0;
                }
            } catch (Exception ex) {
                errCount++;
                // An interrupt caused by stop is expected and not logged; the loop condition then
                // ends the loop.
                if (stopped && ex instanceof InterruptedException) {
                    //Stopped gracefully. No need to report an error.
                } else {
                    ErrorUtil.logError(ex, LogProp.from, "JobPicker");
                }
            } finally {
                KVL.end();
            }
        } while (!stopped);
    }

    protected abstract List<T> pickJobs() throws Exception;

    protected abstract void clearOldPickedJobs() throws Exception;

    protected abstract void auditOldStartedJobs() throws Exception;

    protected void startJobExecutors() {

        executors = new ArrayList<JobExecutor<T>>(threadPoolSize);
        log( "Thread pool Size is " + executors.size());
        for (int i = 0; i < threadPoolSize; ++i) {
            JobExecutor<T> executor = createJobExecutor();
            executors.add(executor);
            // The picker and id are assigned before the thread starts, so run sees them from its
            // first line.
            executor.jobPicker = this;
            executor.id = name + "_executor:" + i;
            Thread th = new Thread(executor);
            th.setName(executor.id);
            // Kept so stop can check liveness and interrupt this executor.
            executor.parThread = th;
            th.start();
        }
    }

    abstract protected JobExecutor<T> createJobExecutor();

    public  void stop() {
        if (stopped) {
            log( "Already stopped");
            return;
        }
        
        log("Stopping ");
        stopped = true;
        // Wakes the picking thread from its sleep or from a blocked put.
        pickingThread.interrupt();
        for (JobExecutor je : executors) {
            // Only idle executors are interrupted here; busy ones get the grace period to finish
            // their current job.
            if (je.executionStartTime == 0) {
                je.parThread.interrupt();
            } else {
                GlobalUtil.log("JobPicker : " + je.id + " is executing. So not interrupting");
            }
        }
        int loopCount = 0;
        int graceTime = Env.v("jobs.stopping.grace_time", 20, 3);
        // Each pass sleeps one second while any executor is alive; with graceTime 20 the passes
        // run with loopCount 1 to 20, and the final pass acts on threads still running.
        while(loopCount++ < graceTime) {
            stillLive = 0;
            for (JobExecutor je : executors) {
                Thread t = je.parThread;
                stillLive += t.isAlive() ? 1 : 0;
                // On the final pass every executor still alive has its stack logged and is
                // interrupted, even mid-job.
                if (t.isAlive() && loopCount == graceTime) {
                    logStack(t.getStackTrace());
                    t.interrupt();
                }
            }
            
            if (stillLive > 0) {
                try {
                    GlobalUtil.log("JobPicker : Live count is " + stillLive + " hence sleeping for a second");
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    // If the stopping thread itself is interrupted, the wait ends at once.
                    return;
                }
            }
        }
    }

    private void logStack(StackTraceElement[] stackTrace) {
        StringBuilder conv = new StringBuilder("Printing trace of job that is not yet stopped.\n");
        // Builds one log entry with a frame per line so the stuck job's position can be read.
        for (int i = 0; i < stackTrace.length; i++) {
            conv = conv.append(stackTrace[i].toString()).append("\n");
        }
        GlobalUtil.log(conv.toString());
    }
    
    protected void log(String message) {
        System.out.println(name + ":" + message);
    }

    public static void startPicking(JobPicker... pickersList) throws Exception{
        GlobalUtil.log("Starting Job Pickers ...");
        // Each picker is registered before it starts; an exception from one start leaves the
        // pickers after it unstarted.
        for (JobPicker p: pickersList) {
            pickers.put(p.name, p);
            p.start();
        }
    }
    
    public static void stopAll() {
        // Covers only pickers registered through startPicking.
        for (JobPicker p: pickers.values())
        {
            p.stop();
        }
    }
}
