/*
 * Business error for failed remote calls, with code NetError by default.
 */
package com.quasavex.nuke.common.adapter.exception;

import com.quasavex.nuke.common.ws.client.WebServiceInvocationException;

import java.net.SocketTimeoutException;

public class NetworkException extends BusinessException {

  private static final long serialVersionUID = 1L;

  public NetworkException(String message) {
    super("NetError", message);
  }

  public NetworkException(WebServiceInvocationException wsException) {
    super("NetError", wsException.getMessage());
    // Only the immediate cause is checked, and a socket timeout there switches the code to
    // Timeout.
    if (wsException.getCause() instanceof SocketTimeoutException) {
      setErrorCode("Timeout");
    }

    // A retryable invocation gets the same Retriable=true marker that RetriableException sets.
    if (wsException.getRetryable()) {
      this.setProperty("Retriable", "true");
    }
  }

}
