package com.quametix.framework.web.ext;

import com.quametix.framework.env.Env;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Serves the application's webapp directory with an embedded Tomcat on the loopback address, at
 * the port of the "http.port" setting (8080 when unset).
 */
public class WebServer {

    public static Tomcat start(int port) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(new File(Env.inst.BASE_DIR, "tomcat").getAbsolutePath());
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // An empty context path serves the webapp at the root.
        Context ctx = tomcat.addWebapp("", new File(Env.inst.WEB_APP_DIR).getAbsolutePath());
        // Webapp classes are also looked up through the loader that loaded this class.
        ctx.setParentClassLoader(WebServer.class.getClassLoader());
        ((StandardJarScanner) ctx.getJarScanner()).setScanManifest(false);
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        // await() blocks main until the server is shut down.
        start(Env.intProp("http.port", 8080)).getServer().await();
    }
}
