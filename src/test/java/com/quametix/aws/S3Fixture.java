/*
 * Starts one s3rver process per test JVM, installing it with npm into target when needed, and
 * waits until its port accepts connections. It then publishes the endpoint and keys as system
 * properties. Each call to start() also creates any named bucket not yet present, so later test
 * classes can call it again.
 */
package com.quametix.aws;

import java.io.File;
import java.net.Socket;
import java.net.ServerSocket;

import org.apache.commons.io.FileUtils;

/**
 * s3rver (npm), an S3-compatible server, on a free loopback port with fresh buckets; the framework's
 * clients reach it through the "aws.s3.endpoint" setting, with s3rver's keys as the "config" keys.
 */
public class S3Fixture {

    static final File HOME = new File("target/s3rver");
    static Process server;
    public static String endpoint;

    public static synchronized void start(String... buckets) throws Exception {
        if (server == null) {
            startServer();
        }
        for (String b : buckets) {
            if (!AwsUtils.createS3("config").doesBucketExistV2(b)) {
                AwsUtils.createBucket("config", b);
            }
        }
    }

    private static void startServer() throws Exception {
        File bin = new File(HOME, "node_modules/.bin/s3rver");
        // The npm install runs only when the s3rver launcher is missing or not executable, so
        // later runs reuse target/s3rver.
        if (!bin.canExecute()) {
            Process npm = new ProcessBuilder("npm", "install", "--prefix", HOME.getPath(), "--no-save", "--no-audit",
                    "--no-fund", "s3rver@3.7.1").redirectErrorStream(true).redirectOutput(new File("target/npm.log")).start();
            if (npm.waitFor() != 0) {
                throw new IllegalStateException("npm could not install s3rver");
            }
        }
        File data = new File("target/s3rver-data");
        // Emptying the data directory means each test JVM starts with no buckets or objects left
        // from earlier runs.
        FileUtils.deleteDirectory(data);
        FileUtils.forceMkdir(data);
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so s3rver can bind
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(bin.getPath(), "-d", data.getPath(),
                "-a", "127.0.0.1", "-p", String.valueOf(port), "-s"));
        // not on the test JVM's streams: node would make its stdin non-blocking and hold its stdout open
        server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/s3rver.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times, 100 ms apart, about 10 seconds. If the port never opens, the loop
        // just ends and the first S3 call fails instead.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        endpoint = "http://127.0.0.1:" + port;
        System.setProperty("aws.s3.endpoint", endpoint);
        System.setProperty("config.accesskey", "S3RVER");
        System.setProperty("config.secretkey", "S3RVER");
    }
}
