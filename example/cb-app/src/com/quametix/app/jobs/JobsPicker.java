package com.quametix.app.jobs;

import com.quametix.app.models.Job;
import com.quametix.app.models.Tables;
import com.quametix.framework.scheduler.JobExecutor;
import com.quametix.framework.scheduler.JobPicker;
import com.quametix.logging.KVL;

import static com.quametix.framework.jooq.SqlUtils.Sql;

import java.sql.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the pending rows of the jobs table for this server (status 1 pending, 2 picked, 3 done).
 */
public class JobsPicker extends JobPicker<Job> {

    static final int PENDING = 1, PICKED = 2, DONE = 3;

    public JobsPicker() {
        name = "jobs";
    }

    @Override
    protected List<Job> pickJobs() throws Exception {
        List<Job> jobs = Tables.qjobs.dbFetchList(Tables.qjobs.status.equal(PENDING));
        List<Job> picked = new ArrayList<Job>();
        for (Job job : jobs) {
            // only while it is still pending, so of two servers that fetched the same job one picks it
            if (Tables.qjobs.sqlUpdate().set(Tables.qjobs.status, Sql().val(PICKED))
                    .set(Tables.qjobs.pickedBy, Sql().val(serverId))
                    .where(Tables.qjobs.id.equal(job.id()), Tables.qjobs.status.equal(PENDING)).execute() == 1) {
                picked.add(job.status(PICKED).pickedBy(serverId));
            }
        }
        return picked;
    }

    /** Jobs this server picked but did not run before it stopped are pending again. */
    @Override
    protected void clearOldPickedJobs() throws Exception {
        Tables.qjobs.dbUpdate(Tables.qjobs.status.equal(PICKED).and(Tables.qjobs.pickedBy.equal(serverId)),
                Tables.qjobs.status, PENDING);
    }

    @Override
    protected void auditOldStartedJobs() throws Exception {
        log(Tables.qjobs.dbFetchList(Tables.qjobs.status.equal(PICKED)).size() + " jobs picked by other servers");
    }

    @Override
    protected JobExecutor<Job> createJobExecutor() {
        return new JobExecutor<Job>() {
            @Override
            protected void exec(Job job, boolean isPlayRequested) {
                try {
                    // each job is a record of the "job" log
                    KVL.callInNew("job", true, () -> {
                        KVL.put("job_id", job.id());
                        return job.status(DONE).doneAt(new Timestamp(System.currentTimeMillis())).dbUpdate();
                    });
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
    }
}
