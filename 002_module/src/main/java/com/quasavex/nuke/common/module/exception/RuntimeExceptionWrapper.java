package com.quasavex.nuke.common.module.exception;

/**
 * Carries a checked exception through code that may only throw unchecked ones.
 */
public class RuntimeExceptionWrapper extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RuntimeExceptionWrapper(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
