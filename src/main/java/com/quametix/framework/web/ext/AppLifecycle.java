package com.quametix.framework.web.ext;

import com.quametix.aws.CloudWatchUtil;
import com.quametix.framework.crypto.CryptoUtil;
import com.quametix.framework.env.Env;
import com.quametix.framework.jooq.JQConfigProvider;
import com.quametix.framework.scheduler.JobPicker;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.RouteImpl;
import com.quametix.logging.FileHandlerUtil;
import com.quametix.logging.KVL;
import com.quametix.persistence.PooledConnProvider;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the framework once when the web application starts (settings of Env, key store,
 * connection pools, jOOQ, the application's tables and routes; in production the CloudWatch push) and
 * releases it when it stops.
 */
public class AppLifecycle implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        try {
            // Steps run in this order. An exception stops the rest and is rethrown below.
            KVL.start("startup", false);
            GlobalUtil.log("Starting " + Env.inst.appServerName);
            CryptoUtil.init();
            PooledConnProvider.initialize();
            JQConfigProvider.init();
            Env.appTables();
            KVL.setAppVersion();
            RouteImpl.loadRoutes();
            // the metrics that jobs and errors count go to CloudWatch from production only
            if (Env.isProd())
                CloudWatchUtil.initCloudPush();
        } catch (Exception ex) {
            // The exception is rethrown unchecked so the container sees the start fail.
            throw new IllegalStateException("The application could not start", ex);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Jobs stop first, before CloudWatch and the pools are closed. An exception in one call
        // skips the calls after it.
        JobPicker.stopAll();
        CloudWatchUtil.shutdown();
        PooledConnProvider.closeAll();
        FileHandlerUtil.closeAll();
    }
}
