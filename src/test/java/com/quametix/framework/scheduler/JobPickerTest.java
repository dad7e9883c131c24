package com.quametix.framework.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.app.models.Job;
import com.quametix.app.models.Tables;
import com.quametix.framework.health.AppStatus;
import com.quametix.framework.web.ext.WebAppFixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class JobPickerTest {

    @BeforeClass
    public static void web() throws Exception {
        // the example starts its job picker with the web application
        WebAppFixture.start();
    }

    static Job job(String name) throws Exception {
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
        while ((status(a) != 3 || status(b) != 3) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(3, status(a));
        assertEquals(3, status(b));
        assertTrue(AppStatus.schedulesOkay().has("last_scheduled_time_jobs"));

        JobPicker.stopAll();
        Job c = job("c");
        Thread.sleep(2500);
        assertEquals(1, status(c));
    }
}
