/*
 * Drives the interactive key store tool through a pseudo-terminal and checks that a key added and
 * saved is the one used for encryption afterwards. console runs the tool as a child JVM under
 * script, feeds it a file of answers and captures everything it prints into another file. The test
 * saves the store's bytes first, if the file exists, and writes them back in finally so the added
 * version does not stay.
 */
package com.quametix.framework.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.framework.env.Env;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class KeyStoreWrapConsoleTest {

    /**
     * Runs the key store tool at a terminal, with the given JVM options (or none) and answers, in dir,
     * and returns what it printed.
     */
    static String console(File dir, String jvmOptions, String answers) throws Exception {
        FileUtils.forceMkdir(dir);
        File in = new File(dir, "answers.txt");
        File out = new File(dir, "console.txt");
        FileUtils.writeStringToFile(in, answers, StandardCharsets.UTF_8);
        String cmd = "java " + jvmOptions + " -cp " + System.getProperty("java.class.path") + " " + KeyStoreWrap.class.getName();
        // script -qec runs the command under a pseudo-terminal, so the tool sees a terminal.
        // script's own transcript goes to /dev/null, while stdout and stderr are merged into the
        // output file.
        Process p = new ProcessBuilder("script", "-qec", cmd, "/dev/null").redirectInput(in)
                .redirectErrorStream(true).redirectOutput(out).start();
        // A prompt that waits for an answer the file lacks would block without end. The 60 second
        // limit kills the process and fails the test.
        boolean done = p.waitFor(60, TimeUnit.SECONDS);
        if (!done) {
            p.destroyForcibly();
        }
        assertTrue(done);
        return FileUtils.readFileToString(out, StandardCharsets.UTF_8);
    }

    @Test
    public void addedKeyIsSavedAndThenEncryptsNewValues() throws Exception {
        File store = new File(Env.inst.BASE_DIR + "/tomcat/key_store");
        // The value is null when no store file exists yet, and then nothing is restored.
        byte[] before = store.isFile() ? FileUtils.readFileToByteArray(store) : null;
        try {
            String out = console(new File("target/key_store_console"), "", "list\nadd\nsave\nexit\n");
            // The version printed on add is kept, so it can be compared with the version in the
            // encrypted value.
            Matcher added = Pattern.compile("Added version (\\d+)").matcher(out);
            assertTrue(out, added.find());
            assertTrue(out, out.contains("Save successfully to"));

            out = console(new File("target/key_store_console"), "", "encrypt_value\nGB123456\nexit\n");
            // Finds the first :digits: followed by base64 characters and captures the digits as
            // the key version.
            Matcher enc = Pattern.compile(":(\\d+):[A-Za-z0-9+/=]+").matcher(out);
            assertTrue(out, enc.find());
            // Equal versions show that the key added and saved in the first run is the one the
            // second run encrypts with.
            assertEquals(added.group(1), enc.group(1));
        } finally {
            if (before != null) {
                FileUtils.writeByteArrayToFile(store, before);
            }
        }
    }
}
