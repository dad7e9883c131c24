/*
 * Runs CloudWatchUtil and SlaveAlarmChecker against the local CloudWatchServer, whose address and
 * test credentials are set as system properties before KVL starts. The server is stopped after all
 * tests. One test waits for a pushed metric and then checks that nothing more arrives after
 * shutdown. The other sets up alarms and checks which one is reported for each slave.
 */
package com.quametix.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quametix.aws.CloudWatchUtil;
import com.quametix.logging.KVL;

import cloudwatch.CloudWatchServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CloudWatchTest {

    static CloudWatchServer cw;

    @BeforeClass
    public static void server() throws Exception {
        cw = new CloudWatchServer();
        System.setProperty("aws.cloudwatch.endpoint", cw.endpoint());
        System.setProperty("invoice-logos.accesskey", "test");
        System.setProperty("invoice-logos.secretkey", "test");
        System.setProperty("cloudwatch.push.sleeptime.millis", "200");
        System.setProperty("slave_db.slave_alarm_fetcher.enabled", "true");
        KVL.start("test", false);
    }

    @AfterClass
    public static void stop() {
        cw.stop();
    }

    @Test
    public void collectedMetricsArePushedOnScheduleUntilShutdown() throws Exception {
        CloudWatchUtil.initCloudPush();
        CloudWatchUtil.incr("leads_created", "web", 3);
        // Polls every 100 ms for up to 10 seconds because pushing happens in the background; the
        // value 3 picks out this test's data point.
        long end = System.currentTimeMillis() + 10000;
        while (cw.metrics("leads_created").stream().noneMatch(d -> d.value == 3) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        CloudWatchServer.Datum d = cw.metrics("leads_created").stream().filter(x -> x.value == 3).findFirst().get();
        assertEquals("web", d.dimension);
        assertEquals("cb-app/app", d.namespace);

        CloudWatchUtil.shutdown();
        // The first wait lets a push already under way finish; the count taken after it must not
        // grow in the next 700 ms even though a new value was counted.
        Thread.sleep(500);
        int pushed = cw.metrics.size();
        CloudWatchUtil.incr("leads_created", "web", 1);
        Thread.sleep(700);
        assertEquals(pushed, cw.metrics.size());
    }

    @Test
    public void slaveInAlarmIsReported() throws Exception {
        cw.alarm("slave1-critical-lag", "ALARM");
        cw.alarm("slave2-lag", "OK");
        cw.alarm("slave3-cpu", "ALARM");
        assertTrue(SlaveAlarmChecker.init());
        DBClusterInstance cluster = new DBClusterInstance();
        for (String s : new String[] {"slave1", "slave2", "slave3"}) {
            cluster.slaves.add(new DBInstance(s));
        }
        SlaveAlarmChecker.fetch(cluster);
        // Expected: with true, only slave1's alarm with critical in its name is returned, so
        // slave3's is not; with false, slave3's ALARM is returned and slave2's OK alarm gives
        // null.
        assertEquals("slave1-critical-lag", SlaveAlarmChecker.checkForAlarm("slave1", true));
        assertNull(SlaveAlarmChecker.checkForAlarm("slave2", false));
        assertEquals("slave3-cpu", SlaveAlarmChecker.checkForAlarm("slave3", false));
        assertNull(SlaveAlarmChecker.checkForAlarm("slave3", true));
    }
}
