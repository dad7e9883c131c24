package com.quametix.app.config;

import com.quametix.app.jobs.JobsPicker;
import com.quametix.components.minifier.WroGrp;
import com.quametix.framework.scheduler.JobPicker;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The example's own start, after the framework's (web.xml lists it second): its script and style
 * groups and its job picker.
 */
public class AppStart implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // contextInitialized cannot throw checked exceptions, so any failure is rethrown
        // unchecked; the job picker starts only after the groups are initialised.
        try {
            WroGrp.initAll(Assets.class);
            JobPicker.startPicking(new JobsPicker());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
