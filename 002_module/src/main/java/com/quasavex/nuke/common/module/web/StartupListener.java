/*
 * On web application startup, it sets up Logback when that library is on the classpath,
 * initializes the shared ApplicationConfiguration from the servlet context, and logs the
 * configured application name. On shutdown it logs again and releases that configuration.
 */
package com.quasavex.nuke.common.module.web;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.utils.DiscoveryUtils;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupListener implements ServletContextListener {

    private static Logger logger = LoggerFactory.getLogger(StartupListener.class);

    @Override
    public void contextInitialized (ServletContextEvent event) {
        // The Logback check runs before anything below logs.
        if (DiscoveryUtils.discovery("ch.qos.logback.classic.LoggerContext"))
            new LogbackInitializeListener().contextInitialized(event);
        ApplicationConfiguration.get().init(event.getServletContext());
        logger.info(ApplicationConfiguration.get().getString("application.name") + " startup");
    }

    @Override
    public void contextDestroyed (ServletContextEvent servletContextEvent) {
        // Logs before destroy, because the name is read from the configuration that destroy
        // releases.
        logger.info(ApplicationConfiguration.get().getString("application.name") + " destroy");
        ApplicationConfiguration.get().destroy();
    }
}
