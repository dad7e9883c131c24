/*
 * Tests transactions and connection handling over the pooled database fixture: commit and
 * rollback, a commit whose connection the database has killed, listeners that throw, many queries
 * outside transactions, and the QueryToCSV tool run under a pseudo-terminal. Each test that writes
 * customers uses its own site and reads them back through that site's segment.
 */
package com.quametix.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quametix.app.models.Site;
import com.quametix.app.models.Tables;
import com.quametix.framework.env.Env;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.sql.ConnectionUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class PooledPersistenceTest {

    @BeforeClass
    public static void db() throws Exception {
        DbFixture.pooled();
    }

    @Test
    public void transactionCommitsAndOneThatThrowsRollsBack() throws Exception {
        Site s = DbFixture.site("txn");
        // kept commits, while the second transaction adds lost and then throws. That exception
        // reaches the caller as a RuntimeException whose text carries boom, and only kept remains.
        SegmentConfig.invokeInSegment(s, () -> TxUtil.getInst().require(() -> OrmTest.customer("kept")));
        try {
            SegmentConfig.invokeInSegment(s, () -> TxUtil.getInst().require(() -> {
                OrmTest.customer("lost");
                throw new IllegalStateException("boom");
            }));
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.toString(), expected.toString().contains("boom"));
        }
        assertEquals(java.util.List.of("kept"),
                SegmentConfig.invokeInSegment(s, () -> OrmTest.names(Tables.qcustomers.dbFetchList())));
    }

    @Test
    public void aCommitOnALostConnectionFailsTheTransaction() throws Exception {
        Site s = DbFixture.site("lost");
        try {
            SegmentConfig.invokeInSegment(s, () -> TxUtil.getInst().require(() -> {
                OrmTest.customer("unsaved");
                // the database drops the transaction's connection before it commits
                Object id = ConnectionUtil.querySingleRowFetch("select connection_id() id").get("id");
                return TxUtil.getInst().requiresNew(() -> ConnectionUtil.update("kill " + id));
            }));
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.toString(), expected.toString().contains("commit"));
        }
        assertEquals(java.util.List.of(),
                SegmentConfig.invokeInSegment(s, () -> OrmTest.names(Tables.qcustomers.dbFetchList())));
    }

    @Test
    public void aRollbackListenerThatThrowsStillHandsTheConnectionBack() throws Exception {
        TxnListener failing = new TxnListener() {
            public void precommit() {
                throw new IllegalStateException("precommit failed");
            }

            public void rollback() {
                throw new IllegalStateException("rollback failed");
            }
        };
        // Element 2 of the pool settings is used as the maximum number of active connections.
        // Running one more transaction than that would leave the last one without a connection if
        // any failed transaction kept its own.
        int maxActive = Env.getDBInitializeValues("db.master.txn")[2];
        for (int i = 0; i <= maxActive; i++) {
            try {
                TxUtil.getInst().require(() -> {
                    // The fetch makes the transaction take a connection before the failing
                    // listener is added. The caught error must be the precommit one, not the error
                    // thrown by the rollback listener.
                    Tables.qsites.dbFetchList(Tables.qsites.id.greaterThan(0L));
                    TxUtil.addPrecommitListener(failing);
                    return null;
                });
                fail();
            } catch (RuntimeException expected) {
                assertTrue(expected.toString(), expected.toString().contains("precommit failed"));
            }
        }
    }

    @Test
    public void queriesBeyondThePoolSizeDoNotWaitForConnections() throws Exception {
        int maxActive = Env.getDBInitializeValues("db.master.nontxn")[2];
        long start = System.currentTimeMillis();
        // Runs five times the non-transactional pool size of queries in a row. The loop can only
        // finish within 5 s if each query hands its connection back.
        for (int i = 0; i < maxActive * 5; i++) {
            Tables.qsites.dbFetchList(Tables.qsites.id.greaterThan(0L));
        }
        // a connection that is not handed back makes the pool wait its maxWait (10s) and fail
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void queryToCsvExportsAQueryAnsweredAtTheTerminal() throws Exception {
        // The site name holds quotes, a comma and a space, so its CSV field must be quoted, with
        // the inner quotes doubled.
        Site s = DbFixture.site("csv \"export\", one");
        File dir = new File("target/query_to_csv");
        FileUtils.forceMkdir(dir);
        File sql = new File(dir, "query.sql");
        File out = new File(dir, "out.csv");
        File answers = new File(dir, "answers.txt");
        FileUtils.writeStringToFile(sql, "select id, name from sites where id = " + s.id(), StandardCharsets.UTF_8);
        // The tool's terminal input is fed as three lines: y, then the database user name, then
        // the password.
        FileUtils.writeStringToFile(answers, "y\n" + Env.reqStrProp("db.master.username") + "\n"
                + Env.prop("db.master.password") + "\n", StandardCharsets.UTF_8);
        String cmd = String.join(" ", "java", "-cp", System.getProperty("java.class.path"),
                "com.quametix.framework.sql.QueryToCSV", Env.reqStrProp("db.master"), Env.reqStrProp("database.name"),
                sql.getPath(), out.getPath());
        // script -qec runs the command under a pseudo-terminal and discards the typescript to
        // /dev/null, so the tool reads the answers file as if typed; all output goes to
        // console.txt.
        Process p = new ProcessBuilder("script", "-qec", cmd, "/dev/null").redirectInput(answers)
                .redirectErrorStream(true).redirectOutput(new File(dir, "console.txt")).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The expected output has quoted headers, an unquoted numeric id and CRLF line ends.
        assertEquals("\"id\",\"name\"\r\n" + s.id() + ",\"csv \"\"export\"\", one\"\r\n",
                FileUtils.readFileToString(out, StandardCharsets.UTF_8));
    }
}
