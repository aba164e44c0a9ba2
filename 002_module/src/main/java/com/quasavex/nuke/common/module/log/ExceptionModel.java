/*
 * Serializable holder for an exception's message and its stack trace as text. Both are plain
 * strings, so no Throwable object goes with the log record.
 */
package com.quasavex.nuke.common.module.log;

import java.io.Serializable;

/**
 * The exception of a {@link LogMessage}.
 */
public class ExceptionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    private String stackTrace;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
