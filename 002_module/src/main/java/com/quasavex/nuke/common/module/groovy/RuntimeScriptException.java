/*
 * Turns a ScriptException into an unchecked exception. Its text, taken from the cause when there
 * is one, is split into an error code and an error message.
 */
package com.quasavex.nuke.common.module.groovy;

import javax.script.ScriptException;

public class RuntimeScriptException extends RuntimeException {
    public static final String EXCEPTION_FROM_GROOVY_PREFIX = "exception from Groovy: ";
    private String message;
    private String errorCode;
    private String errorMessage;

        public RuntimeScriptException(ScriptException scriptException) {
        Throwable throwable = scriptException.getCause();
        if (throwable != null) {
            this.message = throwable.getMessage();
        } else {
            this.message = scriptException.getMessage();
        }

        if (this.message == null) {
            this.message = "";
        }

        // Splits at the last colon and takes the code from between that colon and the one before
        // it: "x.Err: E42: bad input" gives code E42 and message "bad input". With no colon past
        // position 0, the code falls back to the cause's class name or "Unknown".
        int index = this.message.lastIndexOf(":");
        if (index > 0) {
            this.errorCode = this.message.substring(0, index);
            this.errorCode = this.errorCode.substring(this.errorCode.lastIndexOf(":") + 1).trim();
            this.errorMessage = this.message.substring(index + 1).trim();
        } else {
            if (throwable != null) {
                this.errorCode = throwable.getClass().getName();
            } else {
                this.errorCode = "Unknown";
            }
            this.errorMessage = this.message;

        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
