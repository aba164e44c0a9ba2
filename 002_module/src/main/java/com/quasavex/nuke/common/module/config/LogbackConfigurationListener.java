/*
 * Configures the Logback logger context from the application's Configuration when it starts, and
 * changes logger levels when keys are updated later. If a Logback file is named, notifyInit hands
 * that file to Joran and stops. Otherwise it resets the context and builds the setup from
 * properties: per-logger appenders from "log.appender.<logger>" keys, root appenders from
 * "log.appender", a console fallback, then the root level and per-logger levels. createAppender
 * picks a console, rolling file, web service or Kafka builder by name, then names, starts and
 * filters the result. Created appenders are recorded by name in a map, and destroy stops whatever
 * is attached to the root logger.
 */
package com.quasavex.nuke.common.module.config;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.status.InfoStatus;
import ch.qos.logback.core.status.StatusManager;
import ch.qos.logback.core.util.StatusPrinter;

import com.quasavex.nuke.common.module.log.KafkaAppender;
import com.quasavex.nuke.common.module.log.LogMessageFilter;
import com.quasavex.nuke.common.module.log.WebServiceLogAppender;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

public class LogbackConfigurationListener implements ConfigurationListener {

    public static final String LOGBACK_FILE_PROPERTY = "logback.configurationFile";
    public static final String LOGGER_PROPERTY_PREFIX = "logger.";
    public static final String LOGGER_PROPERTY = "logger";
    public static final String LOG_APPENDER = "log.appender";
    public static final String LOG_APPENDER_PREFIX = "log.appender.";

    /**
     * Filled by notifyInit and keyed by appender name: "<appender>.<logger>" for per-logger
     * appenders and the plain name for root appenders.
     */
    private Map<String, Appender> appenders = new HashMap<String, Appender>();


    @Override
    public void notifyInit(Configuration configuration) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // A named Logback file replaces the whole property-driven setup, and the early return
        // means no appender or level keys below are applied.
        if (configuration.containsKey(LOGBACK_FILE_PROPERTY)) {
            try {
                JoranConfigurator configurator = new JoranConfigurator();
                configurator.setContext(loggerContext);
                // reset clears the existing appenders and levels so the file's setup is not
                // layered on top of the current one.
                loggerContext.reset();
                configurator.doConfigure(configuration.getProperty(LOGBACK_FILE_PROPERTY));
            } catch (JoranException je) {
                // StatusPrinter will handle this
            }
            // Joran records its errors in the context's status manager, which is why the caught
            // exception is ignored; this prints the status only if errors or warnings occurred.
            StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);
            return;
        }

        Logger rootLogger = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
        loggerContext.reset();

        StatusManager sm = loggerContext.getStatusManager();
        if (sm != null) {
            sm.add(new InfoStatus("Setting up default configuration.", loggerContext));
        }

        // Example: key "log.appender.http.AccessLog" with list [file] gives logger
        // "http.AccessLog" and appender "file.http.AccessLog", whose path is read from
        // "log.file.http.AccessLog.path". Additivity is turned off only when an appender is
        // actually built, and then that logger's events no longer reach the root appenders.
        for (String key : configuration.getKeys(LOG_APPENDER_PREFIX)) {
            String loggerName = key.substring(LOG_APPENDER_PREFIX.length());
            List<String> loggerAppenderNames = configuration.getList(key);
            for (String appenderName : loggerAppenderNames) {
                Appender<ILoggingEvent> appender = createAppender(appenderName + "." + loggerName, configuration, loggerContext);
                if (appender != null) {
                    loggerContext.getLogger(loggerName).setAdditive(false);
                    loggerContext.getLogger(loggerName).addAppender(appender);
                    appenders.put(appenderName + "." + loggerName, appender);
                }
            }
        }

        List<String> appenderNames = configuration.getList(LOG_APPENDER);
        if (appenderNames == null) {
            // With no "log.appender" key the default is file plus kafka, but each one is still
            // built only if its path or bootstrap servers are configured. An explicit empty list
            // adds no root appenders.
            appenderNames = Arrays.asList("file", "kafka");
        }

        if (appenderNames != null && appenderNames.size() > 0) {
            for (String appenderName : appenderNames) {
                Appender<ILoggingEvent> appender = createAppender(appenderName, configuration, loggerContext);
                if (appender != null) {
                    rootLogger.addAppender(appender);
                    appenders.put(appender.getName(), appender);
                }
            }
        }

        // If no root appender could be built, for example with no file path and no Kafka servers,
        // output falls back to the console. The "console" branch of createAppender never returns
        // null.
        if (!rootLogger.iteratorForAppenders().hasNext()) {
            Appender<ILoggingEvent> console = createAppender("console", configuration, loggerContext);
            rootLogger.addAppender(console);
            appenders.put(console.getName(), console);
        }

        // Level.toLevel returns DEBUG when the value is null or not a level name, so a missing
        // "logger" key leaves the root logger at DEBUG.
        rootLogger.setLevel(Level.toLevel(configuration.getString(LOGGER_PROPERTY)));

        // Example: key "logger.test.ABC" sets the level of logger "test.ABC".
        for (String key : configuration.getKeys(LOGGER_PROPERTY_PREFIX)) {
            setLogger(configuration, key, loggerContext);
        }
    }

    private String getDefaultPattern(Configuration configuration) {
        String pattern = configuration.getString("log.pattern");
        if (pattern == null) {
            // The default pattern puts the application name in brackets before the timestamp,
            // level, thread, logger name and message.
            pattern = "[" + configuration.getProperty("application.name") + "] %d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%thread] %logger{36} - %msg%n";
        }
        return pattern;
    }

    /**
     * Returns null when the name matches no type or the key that type needs is missing, and
     * callers skip null results. "file" and "kafka" are matched as prefixes, so names such as
     * "file2" or "file.http.AccessLog" get their own "log.<name>.*" keys, while "console" and "ws"
     * must match exactly.
     */
    private Appender<ILoggingEvent> createAppender(String name, Configuration configuration, LoggerContext loggerContext) {
        Appender<ILoggingEvent> appender = null;
        if (name.equals("console")) {
            ConsoleAppender consoleAppender = new ConsoleAppender();
            consoleAppender.setEncoder(createPatternEncoder(configuration, loggerContext, null));
            appender = consoleAppender;
        } else if (name.startsWith("file") && configuration.containsKey("log."+name+".path")) {
            appender = createFileAppender(name, configuration, loggerContext);
        } else if (name.equals("ws") && configuration.containsKey("log.ws.url")) {
            WebServiceLogAppender<ILoggingEvent> webServiceLogAppender = new WebServiceLogAppender<>();
            webServiceLogAppender.setSource(configuration.getProperty("application.name"));
            webServiceLogAppender.setInterval(configuration.getInteger("log.ws.interval.minute"));
            webServiceLogAppender.setIntervalAtStart(configuration.getInteger("log.ws.delay.minute"));
            webServiceLogAppender.setUrl(configuration.getString("log.ws.url"));
            webServiceLogAppender.setMaxLogNumber(configuration.getInteger("log.ws.message.size"));
            webServiceLogAppender.setRetryTimes(configuration.getInteger("log.ws.retry"));
            appender = webServiceLogAppender;
        } else if (name.startsWith("kafka") && StringUtils.isNotBlank(configuration.getProperty("log.kafka.client.config.bootstrap.servers"))) {
            appender = KafkaAppender.create(name, configuration.toProperties());
        }

        if (appender == null) {
            return null;
        }

        appender.setName(name);
        appender.setContext(loggerContext);
        appender.start();

        // Every appender built here gets a LogMessageFilter, which is consulted for each event
        // before it is written.
        LogMessageFilter logMessageFilter = new LogMessageFilter();
        logMessageFilter.setContext(loggerContext);
        appender.addFilter(logMessageFilter);

        return appender;
    }

    /**
     * The file rolls daily and by size into zip archives beside it. For example, path "app.log"
     * gives archives "app.log.2012-01-01.0.zip", then ".1.zip" once the size limit is reached.
     * History defaults to 31 periods. The size comes from "log.<name>.size", then "log.size", then
     * 50MB.
     */
    private RollingFileAppender<ILoggingEvent> createFileAppender(String name, Configuration configuration, LoggerContext loggerContext) {
        RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();

        String filePath = configuration.getString("log." + name + ".path");
        fileAppender.setFile(filePath);

        TimeBasedRollingPolicy timeBasedRollingPolicy = new TimeBasedRollingPolicy();
        timeBasedRollingPolicy.setMaxHistory(configuration.getInteger("log." + name + ".history.max", 31));
        timeBasedRollingPolicy.setFileNamePattern(filePath + ".%d{yyyy-MM-dd}.%i.zip");

        String sizeKey = "log." + name + ".size";
        String sizeString = configuration.getString(sizeKey);
        sizeString = (sizeString != null) ? sizeString : configuration.getString("log.size");
        SizeAndTimeBasedFNATP sizeAndTimeBasedFNATP = createSizeAndTimeBasedFNATP(loggerContext, timeBasedRollingPolicy, sizeString);
        timeBasedRollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(sizeAndTimeBasedFNATP);

        // The policy needs its context and parent appender before start, and the size trigger is
        // started after the policy it points to has started.
        timeBasedRollingPolicy.setContext(loggerContext);
        timeBasedRollingPolicy.setParent(fileAppender);
        timeBasedRollingPolicy.start();
        sizeAndTimeBasedFNATP.start();
        fileAppender.setRollingPolicy(timeBasedRollingPolicy);

        String patternKey = "log." + name + ".pattern";
        String patternString = configuration.getString(patternKey);

        PatternLayoutEncoder pattern = createPatternEncoder(configuration, loggerContext, patternString);
        fileAppender.setEncoder(pattern);
        return fileAppender;
    }

    private SizeAndTimeBasedFNATP createSizeAndTimeBasedFNATP(LoggerContext loggerContext, TimeBasedRollingPolicy timeBasedRollingPolicy, String sizeString) {
        sizeString = (sizeString == null) ? "50MB" : sizeString;
        SizeAndTimeBasedFNATP sizeAndTimeBasedFNATP = new SizeAndTimeBasedFNATP();
        sizeAndTimeBasedFNATP.setMaxFileSize(sizeString);
        sizeAndTimeBasedFNATP.setContext(loggerContext);
        sizeAndTimeBasedFNATP.setTimeBasedRollingPolicy(timeBasedRollingPolicy);
        return sizeAndTimeBasedFNATP;
    }

    private PatternLayoutEncoder createPatternEncoder(Configuration configuration, LoggerContext loggerContext, String patternString) {
        if (patternString == null) {
            patternString = getDefaultPattern(configuration);
        }
        PatternLayoutEncoder pattern = new PatternLayoutEncoder();
        pattern.setContext(loggerContext);
        pattern.setPattern(patternString);
        // The encoder always uses UTF-8, whatever the platform default charset is.
        pattern.setCharset(Charset.forName("UTF-8"));
        pattern.start();
        return pattern;
    }


    @Override
    public void notifyUpdate(Configuration configuration, String key) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger rootLogger = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
        // Only "logger" and "logger.*" keys are acted on. Changes to appender keys after init are
        // ignored here.
        if (key.equals(LOGGER_PROPERTY)) {
            rootLogger.setLevel(Level.toLevel(configuration.getString(LOGGER_PROPERTY)));
        } else if (key.startsWith(LOGGER_PROPERTY_PREFIX)) {
            setLogger(configuration, key, loggerContext);
        }
    }

    private void setLogger(Configuration configuration, String key, LoggerContext loggerContext) {
        String loggerName = key.substring(LOGGER_PROPERTY_PREFIX.length());
        String value = configuration.getString(key);
        if (value != null) {
            loggerContext.getLogger(loggerName).setLevel(Level.toLevel(value));
        } else {
            // A null level makes the logger inherit from its nearest ancestor again, so removing
            // the key undoes an earlier override.
            loggerContext.getLogger(loggerName).setLevel(null);
        }
    }

    /**
     * Includes every logger the context holds, even ones that were only fetched and never
     * configured. A null prefix returns all of them.
     */
    public Set<String> getLoggerNames(String prefix) {
        Set<String> names = new HashSet<String>();
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        List<Logger> loggerList = loggerContext.getLoggerList();
        for (Logger logger : loggerList) {
            String name = logger.getName();
            if (prefix == null || name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }

    public void destroy() {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Only the appenders attached to the root logger are iterated and stopped.
        Iterator<Appender<ILoggingEvent>> appenderIterator = lc.getLogger(Logger.ROOT_LOGGER_NAME).iteratorForAppenders();
        while (appenderIterator.hasNext()) {
            Appender<ILoggingEvent> appender = appenderIterator.next();
            appender.stop();
        }
    }
}
