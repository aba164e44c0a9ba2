/*
 * Captures the perf logger's output with a ListAppender, attached before each test and detached
 * after, and checks that one PerfTemplate run writes exactly one line holding the process name, a
 * Success result and the counted value.
 */
package com.quasavex.nuke.common.module.performance.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class DefaultPerfLogRecorderTest {

    /**
     * JUnit builds a new instance per test, so each test starts with an empty list.
     */
    private final ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();

    private Logger perfLogger;

    @Before
    public void attach() {
        perfLogger = (Logger) LoggerFactory.getLogger(PerfLogRecorder.LOGGER_NAME_PERF);
        appender.start();
        perfLogger.addAppender(appender);
    }

    @After
    public void detach() {
        perfLogger.detachAppender(appender);
    }

    /** A PerfTemplate run writes one perf line through the default recorder. */
    @Test
    public void perfTemplateWritesOneLine() {
        new PerfTemplate("SyncHotel").invoke(new Callable<Void>() {
            public Void call() {
                // Called inside the callable, so it counts on the tracer of the run PerfTemplate
                // has open.
                PerfTracer.get().count("rooms", 3);
                return null;
            }
        });
        assertEquals(1, appender.list.size());
        String line = appender.list.get(0).getFormattedMessage();
        // Only the prefix and the presence of "rooms" and "3" are checked, not how the count is
        // formatted.
        assertTrue(line, line.startsWith("<process=SyncHotel> <process.result=Success>") && line.contains("rooms") && line.contains("3"));
    }
}
