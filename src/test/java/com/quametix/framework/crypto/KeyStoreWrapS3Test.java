/*
 * Checks that the key store tool, configured as a production environment, saves its store to an S3
 * bucket with a copy in a backup bucket, and loads it from there on the next run. It starts a
 * local S3 fixture with both buckets. It then writes a copy of the environment configuration
 * pointed at that fixture. That file is passed to KeyStoreWrapConsoleTest's console helper through
 * a JVM property.
 */
package com.quametix.framework.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.aws.AwsUtils;
import com.quametix.aws.S3Fixture;
import com.quametix.framework.env.Env;
import com.quametix.logging.KVL;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class KeyStoreWrapS3Test {

    @Test
    public void keyStoreIsLoadedAndSavedInTheBucketWithABackup() throws Exception {
        // The suffix property gives the bucket name; the backup bucket has the same name plus
        // -backup.
        String bucket = "cb-kstore-bucket-" + Env.reqStrProp("bucket_suffix");
        S3Fixture.start(bucket, bucket + "-backup");
        KVL.start("test", false);
        FileUtils.forceMkdir(new File(Env.inst.BASE_DIR, "tomcat/temp"));
        File dir = new File("target/key_store_s3");
        FileUtils.forceMkdir(dir);
        File conf = new File(dir, "prod.conf");
        // Only the environment name changes to prod. The endpoint and credential lines are
        // appended so the tool talks to the fixture.
        String settings = FileUtils.readFileToString(new File(Env.inst.confDir(), "environment.conf"), StandardCharsets.UTF_8)
                .replace("environment.name=dev", "environment.name=prod")
                + "\naws.s3.endpoint=" + S3Fixture.endpoint + "\nconfig.accesskey=S3RVER\nconfig.secretkey=S3RVER\n";
        FileUtils.writeStringToFile(conf, settings, StandardCharsets.UTF_8);

        String out = KeyStoreWrapConsoleTest.console(dir, "-Dcb.env.conf=" + conf.getPath(), "add\nsave\nexit\n");
        assertTrue(out, out.contains("Saved successfully to aws"));
        // The main bucket holds exactly one object, key.ks. The backup bucket holds exactly one,
        // whose name starts with key.ks_.
        assertEquals(List.of("key.ks"), AwsUtils.listObjects("config", bucket, ""));
        List<String> backups = AwsUtils.listObjects("config", bucket + "-backup", "");
        assertEquals(1, backups.size());
        assertTrue(backups.get(0).startsWith("key.ks_"));

        // the saved store is the one loaded next: versions 1 (created) and 2 (added)
        out = KeyStoreWrapConsoleTest.console(dir, "-Dcb.env.conf=" + conf.getPath(), "list\nexit\n");
        assertTrue(out, out.contains("[1, 2]"));
    }
}
