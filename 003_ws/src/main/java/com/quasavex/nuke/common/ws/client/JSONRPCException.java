/*
 * An unchecked error that keeps its type and also prefixes it to the message; for example, type
 * "parse" with message "bad" gives "[parse] bad".
 */
package com.quasavex.nuke.common.ws.client;

/**
 * the error reply of a JSON-RPC peer
 */
public class JSONRPCException extends RuntimeException {
	private static final long serialVersionUID = -6650378426186431652L;

	private final String type;

	public JSONRPCException(String type, String message) {
		super("[" + type + "] " + message);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
