package com.quametix.framework.web.ext;

import com.quametix.persistence.DbFixture;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.catalina.startup.Tomcat;

/**
 * The example application served by the embedded Tomcat on a free loopback port, once per run.
 */
public class WebAppFixture {

    private static Tomcat tomcat;
    public static int port;

    /**
     * synchronized with the null check, so only one Tomcat starts per JVM, whichever test class
     * calls first.
     */
    public static synchronized void start() throws Exception {
        if (tomcat == null) {
            // The schema is made with plain connections before the server starts. pooled() below
            // runs on every call.
            DbFixture.simple();
            // Port 0 picks a free port. The socket only learns the number and is closed before
            // Tomcat binds to it.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            tomcat = WebServer.start(port);
        }
        // the connections as the application's start-up makes them (tests before may have changed them)
        DbFixture.pooled();
    }

    public static HttpClient client() {
        // Each client gets its own cookie store, so sessions of different tests stay apart.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    public static HttpRequest.Builder req(String path) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
    }

    public static HttpResponse<String> send(HttpClient c, HttpRequest.Builder r) throws Exception {
        return c.send(r.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpRequest.BodyPublisher form(String body) {
        return HttpRequest.BodyPublishers.ofString(body);
    }
}
