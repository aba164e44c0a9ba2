/*
 * Unchecked error raised when response bytes do not match what a decoder expects.
 */
package com.quasavex.nuke.common.module.kafka.protocol;

public class DecoderException extends RuntimeException {

    public DecoderException(String message) {
        super(message);
    }
}
