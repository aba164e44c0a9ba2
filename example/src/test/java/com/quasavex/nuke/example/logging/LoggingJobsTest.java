/*
 * Starts the example application and checks its Logback setup from two sides. The first test
 * checks that the configured root appenders, logger levels and masking filter decide what lands in
 * the rolling log file. The second checks that the web-service appender ships events to the
 * application's /logservice endpoint, as JSON or as SOAP. Both tests share the Logback
 * LoggerContext and a marker string, so each check picks out only the events this test logged. The
 * await method polls the service's listing until a message with that marker and form appears.
 */
package com.quasavex.nuke.example.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quasavex.nuke.common.module.log.WebServiceLogAppender;
import com.quasavex.nuke.example.ExampleApp;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Logging from configuration and log shipping to the log service stand-in, run in the example.
 */
public class LoggingJobsTest {

    /**
     * The cast holds only when SLF4J is bound to Logback; every root appender and named logger
     * below is looked up through this context.
     */
    private final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

    /**
     * JUnit builds a new instance for each test method, so each test gets its own nanoTime-based
     * marker and cannot match lines left by the other test or by earlier runs.
     */
    private final String marker = "marker-" + System.nanoTime();

    /** The log.* and logger.* keys made the root appenders and levels; the file holds the masked card number. */
    @Test
    public void appendersFromConfigurationMaskWhatTheFilterNames() throws Exception {
        ExampleApp.start();
        Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
        assertTrue(root.getAppender("console") != null && root.getAppender("ws") != null);
        assertEquals(Level.INFO, context.getLogger("example.payment").getLevel());
        context.getLogger("example.payment").info(marker + " card 4111111111111111 cvv=123");
        // The file path is read from the running appender, so the test follows whatever file the
        // configuration names.
        String file = ((RollingFileAppender<?>) root.getAppender("file")).getFile();
        String log = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        // The expected text shows the masking: the 16-digit number keeps its first four and last
        // four digits with eight asterisks between them, and the cvv value becomes three
        // asterisks.
        assertTrue(log.contains(marker + " card 4111********1111 cvv=***"));
        // Checking the whole file, not just the new line, proves that no unmasked copy of the
        // number was written anywhere.
        assertTrue(!log.contains("4111111111111111"));
    }

    /** The configured appender sends JSON at start (log.ws.delay.minute=0); one set to text/xml sends SOAP. */
    @Test
    public void eventsReachTheLogServiceAsJsonAndSoap() throws Exception {
        String base = ExampleApp.start();
        WebServiceLogAppender<?> json = (WebServiceLogAppender<?>) context.getLogger(Logger.ROOT_LOGGER_NAME).getAppender("ws");
        context.getLogger("example.json").info(marker);
        // The event must reach the configured appender before it is restarted, because it sends
        // what it holds when it starts; the 300 ms pause gives it that time.
        Thread.sleep(300);
        json.stop();
        json.start();

        WebServiceLogAppender<ILoggingEvent> soap = new WebServiceLogAppender<ILoggingEvent>();
        // Like any Logback appender, this one needs its context set before start.
        soap.setContext(context);
        soap.setContextType("text/xml");
        soap.setUrl(base + "/logservice");
        soap.setSource("soap-test");
        soap.setMaxLogNumber(1);
        soap.start();
        Logger logger = context.getLogger("example.soap");
        // With additivity off, the WARN event does not also reach the root appenders, so only the
        // SOAP appender carries it.
        logger.setAdditive(false);
        logger.addAppender(soap);
        logger.warn(marker, new IllegalStateException("boom"));
        try {
            // Each lookup filters by source in the query string and by the form field, which keeps
            // the JSON and SOAP copies apart.
            Map<String, Object> sent = await(base + "/logservice?source=example", "json");
            assertEquals("INFO", sent.get("level"));
            sent = await(base + "/logservice?source=soap-test", "soap");
            assertEquals("WARN", sent.get("level"));
            // The expected className is this test class, that is, the caller recorded with the
            // event; the exception message is matched only by its suffix.
            assertEquals(getClass().getName(), sent.get("className"));
            assertTrue(((Map<?, ?>) sent.get("exception")).get("message").toString().endsWith("IllegalStateException: boom"));
        } finally {
            // Detaching and stopping in finally keeps the hand-built appender off the shared
            // logger context for later tests.
            logger.detachAppender(soap);
            soap.stop();
        }
    }

    /** @return the message with the marker that the log service kept in the form, waiting up to 10 s */
    @SuppressWarnings("unchecked")
    private Map<String, Object> await(String url, String form) throws Exception {
        // One hundred rounds of 100 ms make the 10 s limit. Each round fetches the whole listing
        // again and parses it as a JSON array of objects.
        for (int i = 0; i < 100; i++) {
            for (Map<String, Object> message : (List<Map<String, Object>>) new ObjectMapper().readValue(new URL(url), List.class)) {
                if (marker.equals(message.get("message")) && form.equals(message.get("form"))) {
                    return message;
                }
            }
            Thread.sleep(100);
        }
        // The error names the form, the marker and the URL, so a timeout shows which of the two
        // deliveries never arrived.
        throw new AssertionError("no " + form + " message " + marker + " at " + url);
    }
}
