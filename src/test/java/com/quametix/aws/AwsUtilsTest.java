/*
 * Runs one S3 object through its life cycle against the local server of S3Fixture: upload, list by
 * prefix, download and delete. It then checks that the key is gone from both listing and reads.
 */
package com.quametix.aws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quametix.logging.KVL;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class AwsUtilsTest {

    @BeforeClass
    public static void s3() throws Exception {
        S3Fixture.start("files");
        KVL.start("test", false);
    }

    @Test
    public void fileIsPutListedReadBackAndDeleted() throws Exception {
        File f = new File("target/s3_upload.bin");
        byte[] bytes = new byte[70000];
        // A fixed seed gives the same 70000 bytes, a little over 64 KiB, on every run, and
        // assertArrayEquals compares the download byte for byte.
        new java.util.Random(7).nextBytes(bytes);
        FileUtils.writeByteArrayToFile(f, bytes);

        AwsUtils.putFile("config", "files", "invoices/2024/inv_1.pdf", f);
        // The listing holds the full keys found under the given prefix.
        assertEquals(List.of("invoices/2024/inv_1.pdf"), AwsUtils.listObjects("config", "files", "invoices/2024/"));
        byte[] back = AwsUtils.getFile("config", "files", "invoices/2024/inv_1.pdf", in -> IOUtils.toByteArray(in));
        assertArrayEquals(bytes, back);

        AwsUtils.deleteFile("config", "files", "invoices/2024/inv_1.pdf");
        assertEquals(List.of(), AwsUtils.listObjects("config", "files", "invoices/2024/"));
        // a missing key hands the block no stream
        assertNull(AwsUtils.getFile("config", "files", "invoices/2024/inv_1.pdf", in -> in));
    }
}
