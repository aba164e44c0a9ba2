package com.quasavex.nuke.common.module.performance.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the message that its builder makes of a tracer to a logger (info level); a null message is skipped.
 */
public class DefaultPerfLogRecorder implements PerfLogRecorder {

    private final PerfMessageBuilder builder;

    private final Logger logger;

    public DefaultPerfLogRecorder() {
        this(new DefaultPerfMessageBuilder(), LOGGER_NAME_PERF);
    }

    public DefaultPerfLogRecorder(PerfMessageBuilder builder, String loggerName) {
        this.builder = builder;
        this.logger = LoggerFactory.getLogger(loggerName);
    }

    @Override
    public String record(PerfTracer tracer) {
        String message = builder.toString(tracer);
        if (message != null) {
            logger.info(message);
        }
        return message;
    }
}
