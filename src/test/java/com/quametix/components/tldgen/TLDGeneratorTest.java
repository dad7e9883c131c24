/*
 * Checks that the tag library generator, run as its own JVM, reproduces the six tld files and the
 * generated form tag sources exactly. Each file's text is saved into a map first. Each tld is then
 * deleted and each gen source emptied, so any file the generator fails to write makes the later
 * equality fail. The finally block writes every saved text back, whatever the outcome.
 */
package com.quametix.components.tldgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.framework.env.Env;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class TLDGeneratorTest {

    @Test
    public void writesTheSixTldsAndTheWrappedFormTags() throws Exception {
        String[] libs = {"input", "inline", "form", "table", "lfield", "component"};
        File gen = new File("src/main/java/com/quametix/components/formtags/gen");
        Map<File, String> before = new HashMap<>();
        for (String lib : libs) {
            File tld = new File(Env.inst.WEB_INF_DIR, "tlds/" + lib + ".tld");
            before.put(tld, FileUtils.readFileToString(tld, StandardCharsets.UTF_8));
            // The file is deleted, so the comparison can only pass on freshly generated output and
            // not on a leftover file.
            tld.delete();
        }
        // listFiles returns null when the directory is missing, so the gen sources must exist
        // before this loop runs. They are emptied rather than deleted.
        for (File f : gen.listFiles()) {
            before.put(f, FileUtils.readFileToString(f, StandardCharsets.UTF_8));
            FileUtils.writeStringToFile(f, "", StandardCharsets.UTF_8);
        }
        try {
            // a program of its own, as a developer runs it: it exits 1 on a tag it cannot describe
            Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), TLDGenerator.class.getName())
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // The exit code is checked before any content, so a failed run is reported as that and
            // not as a list of mismatches.
            assertEquals(0, p.waitFor());
            for (Map.Entry<File, String> e : before.entrySet()) {
                assertEquals(e.getKey().getPath(), e.getValue(), FileUtils.readFileToString(e.getKey(), StandardCharsets.UTF_8));
            }
            // The map holds the text saved at the start, which the loop above has just shown
            // equals the regenerated file.
            String form = before.get(new File(Env.inst.WEB_INF_DIR, "tlds/form.tld"));
            assertTrue(form.contains("<name>text</name>\n    <tag-class>com.quametix.components.formtags.gen.FormFieldTags$FormFieldTextTag</tag-class>"));
            for (String lib : libs) {
                // Parsing each tld as XML catches a malformed file; any parse exception fails the
                // test.
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(Env.inst.WEB_INF_DIR, "tlds/" + lib + ".tld"));
            }
        } finally {
            for (Map.Entry<File, String> e : before.entrySet()) {
                FileUtils.writeStringToFile(e.getKey(), e.getValue(), StandardCharsets.UTF_8);
            }
        }
    }
}
