/*
 * Checks the developer generators against a simple database fixture. It covers model generation
 * from the definitions, ModelGenerator's argument checks, the enums listing, and DataCopier's
 * postal and state files built from a local address data server. Each test that rewrites files on
 * disk first reads them with backup and writes them back with restore in finally, so a failed
 * assertion leaves the files as they were. The model test runs the generator as its own JVM; the
 * others call main in this JVM.
 */
package com.quametix.framework.env.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quametix.framework.data.DataCopier;
import com.quametix.framework.env.Env;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.sql.ConnectionUtil;
import com.quametix.persistence.DbFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import addressdata.AddressDataServer;
import com.sun.net.httpserver.HttpServer;

public class GeneratorsTest {

    @BeforeClass
    public static void db() throws Exception {
        // Prepares the database before any test. The model test drops leads in it and expects the
        // generator's schema to create the table again.
        DbFixture.simple();
    }

    /**
     * Maps each file to its current text. readFileToString throws on a missing file, so every file
     * passed must already exist.
     */
    static Map<File, String> backup(File... files) throws Exception {
        Map<File, String> m = new HashMap<>();
        for (File f : files) {
            m.put(f, FileUtils.readFileToString(f, StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * Writes each saved text back; writeStringToFile creates the file again if it was deleted.
     */
    static void restore(Map<File, String> m) throws Exception {
        for (Map.Entry<File, String> e : m.entrySet()) {
            FileUtils.writeStringToFile(e.getKey(), e.getValue(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void dbModelsAreWrittenFromTheDefinitionsAndHandWrittenModelsKept() throws Exception {
        File pojo = JavaGenUtil.getModelFile("Lead.java");
        File base = new File(JavaGenUtil.getBaseModelsDir(), "LeadBase.java");
        File meta = new File(JavaGenUtil.getMetaModelsDir(), "QLeads.java");
        File tables = JavaGenUtil.getModelFile("Tables.java");
        File schema = new File(Env.inst.DB_DIR, "schema.sql");
        Map<File, String> before = backup(pojo, base, meta, tables, schema);
        try {
            // The appended marker shows whether the hand-written model is left alone. The base
            // model is emptied, so it must be rewritten.
            FileUtils.writeStringToFile(pojo, before.get(pojo) + "// edited by hand\n", StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(base, "", StandardCharsets.UTF_8);
            // Dropping the table lets the check after the run show that the generator applied the
            // schema.
            ConnectionUtil.update("drop table if exists leads");

            // a program of its own, as a developer runs it
            Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                    ModelGenerator.class.getName(), "-db-models").redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // The exit code is checked first, so a failed run reports as such before any file
            // comparison.
            assertEquals(0, p.waitFor());

            // Each generated file must equal its saved text, so the files on disk must already
            // match the definitions.
            assertEquals(before.get(base), FileUtils.readFileToString(base, StandardCharsets.UTF_8));
            assertEquals(before.get(meta), FileUtils.readFileToString(meta, StandardCharsets.UTF_8));
            assertEquals(before.get(tables), FileUtils.readFileToString(tables, StandardCharsets.UTF_8));
            assertEquals(before.get(schema), FileUtils.readFileToString(schema, StandardCharsets.UTF_8));
            assertTrue(FileUtils.readFileToString(pojo, StandardCharsets.UTF_8).endsWith("// edited by hand\n"));
            assertTrue(new JSONObject(FileUtils.readFileToString(new File(Env.inst.confDir(), "temp_schema.json"), "UTF-8")).isEmpty());
            // the schema ran: the table is back
            assertEquals(0, ConnectionUtil.update("delete from leads where id < 0"));
        } finally {
            restore(before);
        }
    }

    @Test
    public void modelGeneratorRefusesMissingAndUnknownArguments() throws Exception {
        // fail() throws AssertionError, which the catch does not take. An empty argument list or
        // -load-fixture that returns normally therefore fails the test.
        for (String[] args : new String[][] {{}, {"-load-fixture"}}) {
            try {
                ModelGenerator.main(args);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void enumsFileListsTheValuesOfEachEnumColumn() throws Exception {
        // Output goes to an enums directory under the working directory. Here jobs and leads get a
        // file and sites gets none.
        GenEnumsFile.main(new String[0]);
        String jobs = FileUtils.readFileToString(new File("enums", "jobs"), StandardCharsets.UTF_8);
        // The expected format is a [column] header and then one tab-indented number: name line per
        // value, numbered 1 to 3 for jobs.status.
        assertTrue(jobs, jobs.contains("[status]\n\t   1: pending\n\t   2: picked\n\t   3: done\n"));
        assertTrue(new File("enums", "leads").isFile());
        assertTrue(!new File("enums", "sites").exists());
    }

    @Test
    public void dataCopierWritesPostalAndStateDataFromTheAddressService() throws Exception {
        File dir = new File("target/address_data");
        FileUtils.forceMkdir(dir);
        File data = new File(dir, "countries.json");
        // The server data holds two countries. Each has a zip pattern, examples, and ~ separated
        // state keys and names.
        FileUtils.writeStringToFile(data, new JSONObject()
                .put("US", new JSONObject().put("zip", "(\\d{5})(?:[ \\-](\\d{4}))?").put("zipex", "95014,22162-1010")
                        .put("sub_keys", "CA~NY").put("sub_names", "California~New York"))
                .put("CA", new JSONObject().put("zip", "[ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z] ?\\d[ABCEGHJ-NPRSTV-Z]\\d")
                        .put("zipex", "H3Z 2Y7,V8X 3X4").put("sub_keys", "AB~NL").put("sub_names", "Alberta~newfoundland and labrador"))
                .toString(), StandardCharsets.UTF_8);
        File postal = new File(Env.inst.WEB_APP_DIR, "data/postal_code_data.json");
        File states = new File(Env.inst.WEB_APP_DIR, "data/state_code_data.json");
        Map<File, String> before = backup(postal, states);
        HttpServer server = AddressDataServer.start(data);
        try {
            // The port is the one the server was bound to, read back from its address.
            System.setProperty("address_data.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/address/data/");
            DataCopier.main(new String[0]);
            JSONObject p = new JSONObject(FileUtils.readFileToString(postal, StandardCharsets.UTF_8));
            // Two countries in, two postal entries out. The US entry is a pattern that must match
            // the ZIP+4 example.
            assertEquals(2, p.length());
            assertTrue("22162-1010".matches(p.getString("US")));
            JSONObject s = new JSONObject(FileUtils.readFileToString(states, StandardCharsets.UTF_8));
            // State data is keyed by name with the code as value, e.g. New York gives NY.
            assertEquals("NY", s.getJSONObject("US").getString("New York"));
            assertEquals("NL", s.getJSONObject("CA").getString("Newfoundland And Labrador"));
        } finally {
            // The property is cleared and the server stopped in finally, so neither carries over
            // into later tests in the same JVM.
            System.clearProperty("address_data.url");
            server.stop(0);
            restore(before);
        }
    }
}
