/*
 * Replaces the logging configuration at web application startup so that all root-level output goes
 * to the console at INFO. initConsole builds and starts a pattern encoder and a console appender,
 * clears the logger context, then sets the root logger's level and attaches the appender. Shutdown
 * does nothing.
 */
package com.quasavex.nuke.common.module.web;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.LoggerFactory;

public class LogbackInitializeListener implements ServletContextListener {

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        // Every line begins with the context path, so a context path "/app" gives lines starting "
        // | /app | " followed by timestamp, level and message.
        initConsole(" | " + servletContextEvent.getServletContext().getContextPath() + " | "
                + "%d{yyyy-MM-dd'T'HH:mm:ss.SSS} %-5level %msg%n", Level.INFO);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    public void contextDestroyed(ServletContextEvent servletContextEvent) {

    }

    /**
     * Resets the logger context and sends the root logger to the console
     * with the given pattern and level.
     */
    public void initConsole(String patternString, Level level) {
        // The cast only works when Logback is the SLF4J backend.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        PatternLayoutEncoder pattern = new PatternLayoutEncoder();
        pattern.setContext(loggerContext);
        pattern.setPattern(patternString);
        // The encoder is started before the appender that uses it.
        pattern.start();

        ConsoleAppender consoleAppender = new ConsoleAppender();
        consoleAppender.setEncoder(pattern);
        consoleAppender.setContext(loggerContext);
        consoleAppender.start();

        // reset clears appenders and levels from loggers that already exist, so the level and
        // appender must be set after it.
        Logger rootLogger = loggerContext.getLogger("ROOT");
        loggerContext.reset();
        rootLogger.setLevel(level);
        rootLogger.addAppender((Appender) consoleAppender);
    }

}
