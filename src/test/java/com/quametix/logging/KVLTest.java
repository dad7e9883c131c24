/*
 * Writes one record through KVL in a new context named kvl_test, then reads today's kvl_test log
 * file under log.dir and expects it to hold the log name and the value put.
 */
package com.quametix.logging;

import static org.junit.Assert.assertTrue;

import com.quametix.framework.env.Env;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class KVLTest {

    @Test
    public void loggedRecordReachesTheLogFile() throws Exception {
        KVL.callInNew("kvl_test", true, () -> {
            KVL.put("order_id", "ord_42");
            return null;
        });
        File f = new File(Env.prop("log.dir", Env.inst.BASE_DIR + "/tomcat/logs"),
                "kvl_test." + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        String log = FileUtils.readFileToString(f, "UTF-8");
        assertTrue(log, log.contains("log_name") && log.contains("kvl_test") && log.contains("ord_42"));
    }
}
