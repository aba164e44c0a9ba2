/*
 * Wraps a logback event so that layouts see extra key-value pairs as if they were MDC entries.
 * Every getter passes straight through to the wrapped event except the two MDC accessors, which
 * return a merged copy. Building that copy only reads the event's MDC and the extra Properties, so
 * neither source is changed.
 */
package com.quasavex.nuke.common.module.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggerContextVO;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Marker;

public class KafkaAppenderLoggingEventWrapper implements ILoggingEvent {
    private ILoggingEvent event;
    private Properties extraProperties;

    public KafkaAppenderLoggingEventWrapper(ILoggingEvent event, Properties extraProperties) {
        this.event = event;
        this.extraProperties = extraProperties;
    }

    public Object[] getArgumentArray() {
        return event.getArgumentArray();
    }

    public StackTraceElement[] getCallerData() {
        return event.getCallerData();
    }

    public String getFormattedMessage() {
        return event.getFormattedMessage();
    }

    public Level getLevel() {
        return event.getLevel();
    }

    public LoggerContextVO getLoggerContextVO() {
        return event.getLoggerContextVO();
    }

    public String getLoggerName() {
        return event.getLoggerName();
    }

    public Map<String, String> getMDCPropertyMap() {
        // Builds a new map on each call, the event's MDC first and then the extra properties, so
        // an extra key replaces an MDC entry of the same name; e.g. MDC host=a plus extra host=b
        // yields host=b. A null source is skipped.
        Map<String, String> mdc = event.getMDCPropertyMap();
        Map<String, String> mdcPropertyMap = new HashMap<String, String>();
        if (mdc != null) {
            mdcPropertyMap.putAll(mdc);
        }
        if (extraProperties != null) {
            for (String k : extraProperties.stringPropertyNames()) {
                mdcPropertyMap.put(k, extraProperties.getProperty(k));
            }
        }
        return mdcPropertyMap;
    }

    public Marker getMarker() {
        return event.getMarker();
    }

    public Map<String, String> getMdc() {
        // Returns the same merged copy, so both MDC accessors agree.
        return getMDCPropertyMap();
    }

    public String getMessage() {
        return event.getMessage();
    }

    public String getThreadName() {
        return event.getThreadName();
    }

    public IThrowableProxy getThrowableProxy() {
        return event.getThrowableProxy();
    }

    public long getTimeStamp() {
        return event.getTimeStamp();
    }

    public boolean hasCallerData() {
        return event.hasCallerData();
    }

    public void prepareForDeferredProcessing() {
        event.prepareForDeferredProcessing();
    }

}
