/*
 * Bundles several ServletContextListeners behind one registration. On startup it resolves each
 * configured name to a class through a bundled properties file, instantiates it, initializes it at
 * once and records it. On shutdown it destroys the recorded listeners in reverse order, so the
 * last one started is the first one stopped.
 */
package com.quasavex.nuke.common.module.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CombineListener implements ServletContextListener {

    /**
     * Names used when the context has no configListeners parameter.
     */
    private static final String[] defaultListeners = new String[] { "startup", "spring.context" };

    List<ServletContextListener> servletContextListeners;

    private static final String CONFIG_LISTENERS = "configListeners";

    private static final String COMMON_LISTENER_PROPERTIES = "combine.listeners.properties";

    public void contextInitialized(ServletContextEvent event) {
        Properties listenerProperties = new Properties();
        try {
            listenerProperties.load(this.getClass().getResourceAsStream(COMMON_LISTENER_PROPERTIES));
        } catch (IOException e) {
            throw new RuntimeException("Load common listeners failed", e);
        }

        // Comma-separated names from the servlet context parameters; surrounding spaces are
        // trimmed at lookup.
        String listenerConfig = event.getServletContext().getInitParameter(CONFIG_LISTENERS);

        String[] listeners = defaultListeners;
        if (listenerConfig != null) {
            listeners = listenerConfig.split(",");
        }

        servletContextListeners = new ArrayList<ServletContextListener>();
        for (String listener : listeners) {
            // Unlike CombineFilter, names are looked up only in the properties file, and unknown
            // names are skipped.
            String listenerClass = listenerProperties.getProperty(listener.trim());
            if (listenerClass != null) {
                listenerClass = listenerClass.trim();
                ServletContextListener servletContextListener = null;
                // A load or instantiation failure aborts startup; listeners already initialized
                // stay initialized.
                try {
                    servletContextListener = (ServletContextListener) Thread.currentThread().getContextClassLoader()
                            .loadClass(listenerClass).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Init common listener [" + listenerClass + "] failed", e);
                }
                // Each listener starts before the next class is even loaded, so the order of names
                // is the startup order.
                servletContextListener.contextInitialized(event);
                servletContextListeners.add(servletContextListener);
            }
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
        // Reverses the stored list in place.
        Collections.reverse(servletContextListeners);
        for (ServletContextListener servletContextListener : servletContextListeners) {
            servletContextListener.contextDestroyed(event);
        }
    }
}
