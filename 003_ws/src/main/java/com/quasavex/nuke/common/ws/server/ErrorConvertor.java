/*
 * Turns a failure into an object that can be serialized back to the caller.
 */
package com.quasavex.nuke.common.ws.server;

public interface ErrorConvertor {
	Object convertToError(Throwable throwable);

}
