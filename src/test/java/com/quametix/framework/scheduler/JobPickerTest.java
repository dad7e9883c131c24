/*
 * Runs the scheduler's JobPicker against the database, both through the example's JobsPicker and
 * through an inline picker. The first test waits for the picker started with the web application
 * to finish two pending jobs, then stops every picker. It then drives two JobsPicker instances by
 * hand so that they race for the one job left. The second test checks that a job that throws does
 * not stop a one-thread pool from running the next job.
 */
package com.quametix.framework.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.app.jobs.JobsPicker;
import com.quametix.app.models.Job;
import com.quametix.app.models.Tables;
import com.quametix.framework.health.AppStatus;
import com.quametix.framework.web.ext.WebAppFixture;
import com.quametix.logging.KVL;
import com.quametix.persistence.TxUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class JobPickerTest {

    @BeforeClass
    public static void web() throws Exception {
        // the example starts its job picker with the web application
        WebAppFixture.start();
    }

    static Job job(String name) throws Exception {
        // Status 1 is JobsPicker's pending state, so a running picker will take this job; 2 means
        // picked and 3 means done.
        Job j = new Job().name(name).status(1);
        j.dbInsert();
        return j;
    }

    static int status(Job j) throws Exception {
        return Tables.qjobs.dbFetchOne(j.id()).status();
    }

    @Test
    public void pendingJobsAreRunUntilThePickersStop() throws Exception {
        Job a = job("a");
        Job b = job("b");
        long end = System.currentTimeMillis() + 15000;
        // Polls every 200 ms until both jobs are done or 15 s pass, so the asserts after the loop
        // show which job did not finish.
        while ((status(a) != 3 || status(b) != 3) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(3, status(a));
        assertEquals(3, status(b));
        assertTrue(AppStatus.schedulesOkay().has("last_scheduled_time_jobs"));

        JobPicker.stopAll();
        Job c = job("c");
        // With every picker stopped, c must still be pending 2.5 s after it is inserted.
        Thread.sleep(2500);
        assertEquals(1, status(c));

        // two servers poll at once: the second fetches c while the first's pick is not yet committed
        JobPicker<Job> first = new JobsPicker(), second = new JobsPicker();
        first.serverId = "first";
        second.serverId = "second";
        CountDownLatch fetched = new CountDownLatch(1);
        // first picks inside a transaction and keeps it open 1.5 s after the latch opens, so
        // second picks while first's update of c is uncommitted. second's update, guarded on c
        // still being pending, must change nothing, and first's list holds only c.
        FutureTask<List<Job>> firstPick = new FutureTask<>(() -> {
            KVL.start("test", false);
            return TxUtil.getInst().require(() -> {
                List<Job> jobs = first.pickJobs();
                fetched.countDown();
                Thread.sleep(1500);
                return jobs;
            });
        });
        new Thread(firstPick).start();
        fetched.await();
        assertEquals(List.of(), second.pickJobs());
        assertEquals(List.of(c.id()), firstPick.get().stream().map(Job::id).collect(Collectors.toList()));
    }

    @Test
    public void aJobThatThrowsLeavesItsExecutorForTheNextJob() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        JobPicker<String> p = new JobPicker<String>() {
            // picked makes pickJobs return bad and good once and an empty list after that, so each
            // job runs a single time.
            boolean picked;

            {
                name = "failing";
                sleepTime = 100;
                // A pool of one thread means good can only run on the same thread that bad's
                // exception was thrown on.
                threadPoolSize(1);
            }

            @Override
            protected List<String> pickJobs() {
                List<String> jobs = picked ? List.of() : List.of("bad", "good");
                picked = true;
                return jobs;
            }

            @Override
            protected void clearOldPickedJobs() {
            }

            @Override
            protected void auditOldStartedJobs() {
            }

            @Override
            protected JobExecutor<String> createJobExecutor() {
                return new JobExecutor<String>() {
                    @Override
                    protected void exec(String job, boolean isPlayRequested) {
                        if (job.equals("bad"))
                            throw new IllegalStateException("job failed");
                        ran.countDown();
                    }
                };
            }
        };
        p.start();
        try {
            assertTrue(ran.await(10, TimeUnit.SECONDS));
        } finally {
            p.stop();
        }
    }
}
