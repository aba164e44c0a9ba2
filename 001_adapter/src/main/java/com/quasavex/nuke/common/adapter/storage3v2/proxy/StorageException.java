/*
 * Business exception for storage errors that keeps an error source alongside the error code and
 * formats all three values into one message. Each constructor passes the code and the same built
 * message up to the parent, then stores the source for separate reading.
 */
package com.quasavex.nuke.common.adapter.storage3v2.proxy;

import com.quasavex.nuke.common.adapter.exception.BusinessException;

import java.util.Properties;

public class StorageException extends BusinessException {
    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -351500970179818093L;
    /**
     * Kept apart from the message so callers can read the source without parsing text.
     */
    private String            errorSource;

    public StorageException(String errorCode, String exceptionMessage, String errorSource) {
        // Produces a message such as "Error Code [E1], error message [timeout], error source [S]";
        // null values appear as the text null.
        super(errorCode, "Error Code [" + errorCode + "], error message [" + exceptionMessage + "], error source [" + errorSource + "]");
        this.errorSource = errorSource;
    }
    
    public StorageException(String errorCode, String exceptionMessage, String errorSource, Properties parameters) {
        super(errorCode, "Error Code [" + errorCode + "], error message [" + exceptionMessage + "], error source [" + errorSource + "]");
        this.errorSource = errorSource;
    }

    public StorageException(String errorCode, String exceptionMessage, String errorSource, Throwable cause) {
        super(errorCode, "Error Code [" + errorCode + "], error message [" + exceptionMessage + "], error source [" + errorSource + "]");
        this.errorSource = errorSource;
    }
    
    public String getErrorSource() {
        return errorSource;
    }
}
