/*
 * Starts the web-app listener on a mock servlet context and checks the ApplicationConfiguration it
 * builds. Context init parameters name the resource file and a listener class. The test then reads
 * merged values, adds a higher layer and checks which events reached the listener. EVENTS is
 * static because the listener is named only by its class, so the test holds no instance of it to
 * query.
 */
package com.quasavex.nuke.common.module.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.module.config.component.BaseConfiguration;
import com.quasavex.nuke.common.module.web.StartupListener;
import com.quasavex.nuke.common.ws.client.http.URLSetting;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

/**
 * The web-app start (StartupListener) builds the layered application configuration.
 */
public class ApplicationConfigurationTest {

    /**
     * Shared across tests, which is why destroy clears it after each one.
     */
    static final List<String> EVENTS = new ArrayList<String>();

    public static class RecordingListener implements ConfigurationListener {
        public void notifyInit(Configuration configuration) {
            EVENTS.add("init a=" + configuration.getString("a"));
        }

        public void notifyUpdate(Configuration configuration, String key) {
            EVENTS.add(key + "=" + configuration.getString(key));
        }
    }

    @After
    public void destroy() {
        // Tears down the shared configuration so the next test's startup builds a fresh one.
        ApplicationConfiguration.get().destroy();
        EVENTS.clear();
    }

    /** Context params, then the resource file over them, then added layers over both; changes reach the listeners. */
    @Test
    public void layersAndEvents() {
        MockServletContext servletContext = new MockServletContext();
        // The expected application.name "hotel-adapter" is this context path without its leading
        // slash.
        servletContext.setContextPath("/hotel-adapter");
        servletContext.addInitParameter("a", "from-param");
        servletContext.addInitParameter("b", "2");
        servletContext.addInitParameter(ApplicationConfiguration.CONFIG_RESOURCES_KEY, "/mcore/app.properties");
        servletContext.addInitParameter(ApplicationConfiguration.CONFIG_LISTENERS_KEY, RecordingListener.class.getName());
        new StartupListener().contextInitialized(new ServletContextEvent(servletContext));

        ApplicationConfiguration configuration = ApplicationConfiguration.get();
        assertEquals("hotel-adapter", configuration.getString("application.name"));
        // The resource file's value replaces the context parameter "a", while "b" still comes from
        // the parameters.
        assertEquals("from-file", configuration.getString("a"));
        assertEquals(2, configuration.getInteger("b", 0));
        assertEquals(30, configuration.getObject("http.url.setting.slow", URLSetting.class).getTimeout());
        // Only one init event is expected, and it already sees the file's value for "a".
        assertEquals("[init a=from-file]", EVENTS.toString());

        BaseConfiguration top = new BaseConfiguration("top") {
        };
        top.setProperty("a", "from-top");
        configuration.addConfiguration(top);
        // This is set after the layer has been added, so the change reaches the listener as an
        // update for "b".
        top.setProperty("b", "3");
        assertEquals("[init a=from-file, a=from-top, b=3]", EVENTS.toString());
        assertTrue(configuration.toProperties().getProperty("application.alias").equals("hotel-adapter"));
    }
}
