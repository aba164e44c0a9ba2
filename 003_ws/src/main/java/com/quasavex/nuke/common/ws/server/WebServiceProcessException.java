/*
 * Unchecked exception that carries a message and, optionally, the cause of the failure.
 */
package com.quasavex.nuke.common.ws.server;

public class WebServiceProcessException extends RuntimeException {
	private static final long serialVersionUID = 2436498312307342547L;

	public WebServiceProcessException(String message) {
		super(message);
	}

	public WebServiceProcessException(String message, Throwable cause) {
		super(message, cause);
	}
}
