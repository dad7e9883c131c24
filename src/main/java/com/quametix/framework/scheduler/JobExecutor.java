/*
 * Runs the worker side of the scheduler: each executor thread blocks on its picker's shared
 * bounded queue, takes one job at a time and runs the abstract exec inside a read-write JOBS data
 * source scope. While a job runs, executionStartTime holds its start time, and the finally block
 * resets it to zero. The picker reads this field during stop to decide whether to interrupt the
 * thread. The loop ends when the picker's stopped flag is seen, either before a take or after an
 * interrupt, or after repeated unexplained interrupts.
 */
package com.quametix.framework.scheduler;

import com.quametix.framework.error.CBException;
import com.quametix.framework.sql.ConnectionUtil;
import com.quametix.framework.util.ErrorUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.LogProp;
import com.quametix.logging.KVL;
import com.quametix.persistence.DataSourceModule;
import com.quametix.persistence.QueryMode;

import java.sql.ResultSet;
import java.util.concurrent.Callable;

public abstract class JobExecutor<T> implements Runnable {

    public JobPicker<T> jobPicker;
    public Thread parThread;
    /**
     * Volatile because the picker's stopping thread reads it; zero means idle (blocked in take),
     * any other value is the millisecond time the current job began.
     */
    public volatile long executionStartTime = 0;
    protected String id;

    public T job;

    @Override
    public void run() {
        log( "Started " +id);
        // Counts consecutive interrupts that did not come from stopping; a successful take resets
        // it.
        int errCount = 0;
        while (true) {
            try {
                if(jobPicker.stopped) {
                    log("Stopped " + id);
                    break;
                }
                // Blocks until the picker queues a job; stop interrupts this wait only for
                // executors that are idle.
                job = jobPicker.q.take();
                errCount = 0;
            } catch (InterruptedException ex) {
                if(jobPicker.stopped) {
                    log("Stopped " + id);
                    break;
                }
                ErrorUtil.logError(ex, LogProp.from, jobPicker.name + "Executor");
                // The check runs before the increment, so starting from 0 the loop survives six
                // consecutive interrupts and breaks on the seventh, whose check sees 6 and logs 7.
                if (errCount++ > 5) {
                    log("The interrupted count exceeds threshold ("+errCount+")");
                    break;
                }
                continue;
            }

            // Set before running so a concurrent stop sees this thread as busy and leaves it
            // uninterrupted.
            executionStartTime = System.currentTimeMillis();
            try {
                Callable<Void> c = () -> {
                    exec(job, false);
                    return null;
                };
                // Any failure from exec is logged and the loop continues with the next job; the
                // finally still clears the start time and job.
                QueryMode.wrap(c, DataSourceModule.JOBS, QueryMode.Mode.READ_WRITE, -1).call();
            } catch (Exception exp) {
                // The error is logged in a record of its own, as the picker logs its errors.
                KVL.start("jobexecutor", true);
                ErrorUtil.logError(exp, LogProp.from, jobPicker.name + "Executor");
                KVL.end();
            } finally { executionStartTime = 0; job = null; }
        }

    }

    public static void printConnDetails(String details) throws Exception{
        // Prints the current connection id and the number of rows in the InnoDB lock table,
        // labelled with details, to standard output.
        ConnectionUtil.exec("select connection_id(),count(*) from information_schema.INNODB_LOCKS" , new ConnectionUtil.RsHandler() {
            @Override
            public void handleResult(ResultSet rs) throws Exception {
                // The aggregate query returns one row, so the cursor is advanced once before
                // reading.
                rs.next();
                System.out.println("Connection " + rs.getString(1)+ " - " +rs.getInt(2) + " for " + details);
                
            }
        });
    }

    protected abstract void exec(T job, boolean isPlayRequested);

    protected void handle(Throwable t, CBException ex, String jobType, String siteName, Long job_id) {
        // Logs ex with the executor's class name, job type, job id and site as log properties.
        ErrorUtil.logError(ex, LogProp.from, getClass().getSimpleName(), LogProp.job_type, jobType, LogProp.job_id, job_id, LogProp.domain, siteName);
    }

    protected void log( Object msg) {
        // Prefixes every message with the executor id, for example "p_executor:0: Started
        // p_executor:0".
        GlobalUtil.log(id + ": " + msg);
    }

}
