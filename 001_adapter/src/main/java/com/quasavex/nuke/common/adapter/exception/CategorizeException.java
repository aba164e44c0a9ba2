/*
 * Unchecked base for categorized errors. Subclasses must expose an error code, a message and a
 * Properties bag, and accept named properties, so callers can read all of them without knowing the
 * concrete type.
 */
package com.quasavex.nuke.common.adapter.exception;

import java.util.Properties;

public abstract class CategorizeException extends RuntimeException {

  private static final long serialVersionUID = 1L;
  
  protected CategorizeException() {
    super();
  }

  protected CategorizeException(String message) {
    super(message);
  }

  protected CategorizeException(String message, Throwable cause) {
    super(message, cause);
  }

  protected CategorizeException(Throwable cause) {
    super(cause);
  }

  public abstract String getErrorCode();
  
  public abstract String getErrorMessage();
  
  public abstract Properties getProperties();
  
  public abstract void setProperty(String name, String value);

}
