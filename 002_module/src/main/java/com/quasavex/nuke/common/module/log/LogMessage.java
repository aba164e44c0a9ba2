/*
 * Serializable record of one log event: plain strings, a date in epoch milliseconds and an
 * optional exception, all set through setters. serializeDate renders the date with the JVM's
 * default time zone offset.
 */
package com.quasavex.nuke.common.module.log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One log record shipped by {@link WebServiceLogAppender}.
 */
public class LogMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * XXX prints the zone offset with a colon, e.g. +02:00, and prints Z for UTC.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    private String source;

    private String level;

    private String className;

    private String methodName;

    /**
     * Kept as text rather than a number.
     */
    private String lineNumber;

    private String message;

    private String threadName;

    /**
     * Milliseconds since the epoch; it is 0 until set, which formats as the epoch instant.
     */
    private long date;

    private ExceptionModel exception;

    /**
     * @return the date as xs:dateTime text
     */
    public String serializeDate() {
        // A new formatter is built on each call, so concurrent callers never share a
        // SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(DATE_PATTERN).format(new Date(date));
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public ExceptionModel getException() {
        return exception;
    }

    public void setException(ExceptionModel exception) {
        this.exception = exception;
    }
}
