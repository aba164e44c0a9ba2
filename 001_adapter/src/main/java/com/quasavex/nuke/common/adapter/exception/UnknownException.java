/*
 * Business error with code Unknown that wraps the given text in brackets.
 */
package com.quasavex.nuke.common.adapter.exception;

public class UnknownException extends BusinessException {

  public UnknownException(String message) {
    super("Unknown", "unknown error [" + message + "]");
  }

}
