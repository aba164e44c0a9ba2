/*
 * Weaves the annotated Refresher with LogCompiler into a temporary directory, loads the woven
 * class through a child-first loader and calls it by reflection. ListAppenders on the perf and
 * action loggers catch the lines it writes. After ConfigPerfMessageBuilderRegister is initialised
 * from the application configuration, the perf line keeps only some keys while the action line
 * keeps all. PerfTracer's recorders are global, so the finally block puts back a single
 * DefaultPerfLogRecorder.
 */
package com.quasavex.nuke.common.module.performance.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.performance.log.ConfigPerfMessageBuilderRegister;
import com.quasavex.nuke.common.module.performance.log.DefaultPerfLogRecorder;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfLogRecorder;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class LogCompilerTest {

    /**
     * Public and static with a default constructor, so the woven copy can be built with
     * newInstance; the three annotations produce the process, hotel and call.db keys in the line.
     */
    public static class Refresher {
        @Perf(operation = "Refresh")
        @PerfParameter(name = "hotel", value = "{0}")
        @PerfDuration(action = "call", target = "db")
        public String refresh(String hotel) {
            return "refreshed " + hotel;
        }
    }

    @Test
    public void wovenMethodWritesOnePerfLineFilteredByTheStandardOnceRegistered() throws Exception {
        File dir = Files.createTempDirectory("woven").toFile();
        // compile returns true on success and writes the woven class file under dir.
        assertTrue(new LogCompiler(Refresher.class.getName()).compile(dir.getPath()));
        ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Parent-first lookup would return the unwoven Refresher the test's loader already
                // holds, so this one name is read from dir. Every other class comes from the
                // parent, so the woven code shares PerfTracer and the loggers with the test.
                return name.equals(Refresher.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }
        };
        Class<?> woven = loader.loadClass(Refresher.class.getName());
        Method refresh = woven.getMethod("refresh", String.class);
        Object refresher = woven.newInstance();
        // The appenders stay attached to global loggers, so lines are picked out by hotel value
        // rather than by position.
        ListAppender<ILoggingEvent> perf = listen(PerfLogRecorder.LOGGER_NAME_PERF), action = listen(PerfLogRecorder.LOGGER_NAME_ACTION);

        assertEquals("refreshed H1", refresh.invoke(refresher, "H1"));
        assertEquals(1, messages(perf, "<hotel=H1>").size());
        assertTrue(messages(perf, "<hotel=H1>").get(0).matches(
                "<process=Refresh> <process.result=Success> <process.duration=\\d+> <hotel=H1> <call.db.duration=\\d+> <call.db.cnt=1>"));

        // standard.properties: only its keys in the perf line; the action line has all
        new ConfigPerfMessageBuilderRegister().notifyInit(ApplicationConfiguration.get());
        try {
            // A new hotel value keeps these lines apart from the H1 line still in the appender.
            refresh.invoke(refresher, "H2");
            assertTrue(messages(perf, "<hotel=H2>").get(0).matches(
                    "<process=Refresh> <process.result=Success> <process.duration=\\d+> <hotel=H2>"));
            assertTrue(messages(action, "<hotel=H2>").get(0).matches(
                    "<action=Refresh> <result=Success> <duration=\\d+> <hotel=H2> <call.db.duration=\\d+> <call.db.cnt=1>"));
        } finally {
            // Restores the default recorder so later tests in the same JVM see unfiltered perf
            // lines.
            PerfTracer.setRecorders(Collections.<PerfLogRecorder> singletonList(new DefaultPerfLogRecorder()));
        }
    }

    private static List<String> messages(ListAppender<ILoggingEvent> appender, String part) {
        List<String> messages = new ArrayList<String>();
        // Iterates over a copy so an event appended meanwhile cannot break the loop.
        for (ILoggingEvent event : new ArrayList<ILoggingEvent>(appender.list)) {
            if (event.getFormattedMessage().contains(part)) {
                messages.add(event.getFormattedMessage());
            }
        }
        return messages;
    }

    private static ListAppender<ILoggingEvent> listen(String loggerName) {
        ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
        // A ListAppender keeps events only once started, so it is started before being attached.
        appender.start();
        ((Logger) LoggerFactory.getLogger(loggerName)).addAppender(appender);
        return appender;
    }
}
