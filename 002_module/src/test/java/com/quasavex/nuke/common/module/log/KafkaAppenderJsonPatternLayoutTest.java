/*
 * Runs one WARN event with a formatted argument and an exception through
 * KafkaAppenderJsonPatternLayout, wrapped with extra properties, and parses the output with
 * Jackson to check its fields.
 */
package com.quasavex.nuke.common.module.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

public class KafkaAppenderJsonPatternLayoutTest {

    /** The Kafka log line is one JSON object: message (escaped), level, the MDC extras the appender adds, the stack trace. */
    @Test
    @SuppressWarnings("unchecked")
    public void layoutIsJson() throws Exception {
        LoggerContext context = new LoggerContext();
        Logger logger = context.getLogger("hotel.sync");
        // The message holds a quote and a newline that the JSON output must escape, and "{}" is
        // filled from the argument array with "BAR".
        LoggingEvent event = new LoggingEvent(Logger.class.getName(), logger, Level.WARN, "rate \"{}\"\nchanged", new IllegalStateException("bad"),
            new Object[] { "BAR" });
        Properties extra = new Properties();
        extra.setProperty("app.name", "adapter");
        extra.setProperty("type", "log");

        KafkaAppenderJsonPatternLayout layout = new KafkaAppenderJsonPatternLayout();
        layout.setContext(context);
        layout.setPattern("%msg");
        layout.start();
        String json = layout.doLayout(new KafkaAppenderLoggingEventWrapper(event, extra));

        // Parsing into a Map fails unless the output is one valid JSON object.
        Map<String, Object> map = new ObjectMapper().readValue(json, Map.class);
        assertEquals("rate \"BAR\"\nchanged", map.get("message"));
        assertEquals("WARN", map.get("level"));
        assertEquals("hotel.sync", map.get("logger"));
        // app.name reaches the JSON only through the Properties handed to the wrapper.
        assertEquals("adapter", map.get("app.name"));
        assertTrue(String.valueOf(map.get("exception")).contains("IllegalStateException: bad"));
    }
}
