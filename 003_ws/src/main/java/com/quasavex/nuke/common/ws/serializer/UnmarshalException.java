/*
 * Unchecked exception for a failure while reading an object in, keeping the underlying cause.
 */
package com.quasavex.nuke.common.ws.serializer;

public class UnmarshalException extends RuntimeException {
	private static final long serialVersionUID = 5139870361409432171L;

	public UnmarshalException(String message, Throwable cause) {
		super(message, cause);
	}
}
