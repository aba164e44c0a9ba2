/*
 * Unchecked exception for a failure while writing an object out, keeping the underlying cause.
 */
package com.quasavex.nuke.common.ws.serializer;

public class MarshalException extends RuntimeException {
	private static final long serialVersionUID = -2590214566395212432L;

	public MarshalException(String message, Throwable cause) {
		super(message, cause);
	}
}
