/*
 * Checks the example's ApplicationConfiguration singleton: its values at startup, updates that
 * arrive from the database config table and from the config keeper RPC, and the push of changed
 * properties into Spring beans, logback and the status center. Each test calls ExampleApp.start
 * first. The configuration field is read when the test instance is made. await polls a condition
 * for up to about 15 s, because updates from the sources arrive after a delay.
 */
package com.quasavex.nuke.example.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.config.ConfigurationListener;
import com.quasavex.nuke.common.module.config.component.RemoteSource;
import com.quasavex.nuke.common.module.rpc.status.StatusCenter;
import com.quasavex.nuke.common.module.rpc.status.TrackingStatus;
import com.quasavex.nuke.common.module.spring.ApplicationContextWrapper;
import com.quasavex.nuke.common.module.spring.DerbyMailSender;
import com.quasavex.nuke.common.ws.CommonWebService;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.example.ExampleApp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Bootstrap, layered configuration and configuration -> Spring, run in the example.
 */
public class ConfigJobsTest {

    private final ApplicationConfiguration configuration = ApplicationConfiguration.get();

    /** CombineListener ran StartupListener, which set up the configuration from the context before Spring. */
    @Test
    public void startupListenersRun() throws Exception {
        // Starts the example or uses the running one, so the startup listeners have filled the
        // configuration before the checks.
        ExampleApp.start();
        assertTrue(configuration.isInitialized());
        assertEquals("example", configuration.getProperty("application.alias"));
        // Lists the two configuration listeners named by the example.
        assertEquals("logback,startup", configuration.getProperty("configListeners"));
        assertEquals("hello from application.properties", configuration.getProperty("example.resource.greeting"));
    }

    /** A value changed in the config table and in the config keeper reaches getProperty and notifyUpdate. */
    @Test
    public void changesAtTheSourcesReachTheListeners() throws Exception {
        String base = ExampleApp.start();
        // A copy-on-write list, because notifyUpdate may add keys on another thread while the
        // await condition reads them.
        final List<String> updated = new CopyOnWriteArrayList<String>();
        configuration.addListener(new ConfigurationListener() {
            public void notifyInit(Configuration configuration) {
            }

            public void notifyUpdate(Configuration configuration, String key) {
                updated.add(key);
            }
        });
        // Waits for the keeper value to arrive. The database value is expected to be present by
        // then.
        await(() -> configuration.getProperty("example.keeper.greeting") != null);
        assertNotNull(configuration.getProperty("example.db.greeting"));

        // nanoTime makes a value that neither source held before, so both updates are real
        // changes.
        final String value = "hello " + System.nanoTime();
        try (Connection connection = DriverManager.getConnection(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
             PreparedStatement update = connection.prepareStatement("update config set value = ? where name = 'example.db.greeting'")) {
            update.setString(1, value);
            // Exactly one config row must carry this name.
            assertEquals(1, update.executeUpdate());
        }
        // Writes the keeper value through the application's own configkeeper RPC under the alias
        // "example".
        new RemoteSource(base + "/configkeeper.rpc", "example").setProperty("example.keeper.greeting", value);
        // Requires both new values and a notifyUpdate for each key.
        await(() -> value.equals(configuration.getProperty("example.db.greeting")) && value.equals(configuration.getProperty("example.keeper.greeting"))
                && updated.contains("example.db.greeting") && updated.contains("example.keeper.greeting"));
    }

    /** Configuration at start and its changes reach the mail sender, the HTTP connection factory, logback and the status center. */
    @Test
    public void configurationReachesSpring() throws Exception {
        ExampleApp.start();
        DerbyMailSender mailSender = ApplicationContextWrapper.getContext().getBean("mailSender", DerbyMailSender.class);
        HttpConnectionFactory factory = CommonWebService.getHttpConnectionFactory();
        assertEquals("127.0.0.1", mailSender.getHost());
        // At start, the "config" URL setting has a timeout of 20.
        assertEquals(20, factory.getURLSetting("config").getTimeout());
        assertTrue(StatusCenter.get().getStatusAware("tracking") instanceof TrackingStatus);

        configuration.setProperty("mail.username", "config-test");
        // The URL setting is given as JSON. Only its timeout is checked below.
        configuration.setProperty("http.url.setting.config", "{\"timeout\":30,\"connectTimeout\":3}");
        configuration.setProperty("logger.example.spring", "WARN");
        // These assertions come straight after setProperty with no wait, so each change must reach
        // the bean, the factory and logback before setProperty returns.
        assertEquals("config-test", mailSender.getUsername());
        assertEquals(30, factory.getURLSetting("config").getTimeout());
        assertEquals(Level.WARN, ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("example.spring").getLevel());
    }

    /**
     * 150 rounds of 100 ms. The call after the loop decides the assertion, so a condition met on
     * the last round still passes.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue("condition not met within 15 s", condition.call());
    }
}
