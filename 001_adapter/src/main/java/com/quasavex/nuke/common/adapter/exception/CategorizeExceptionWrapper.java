/*
 * Wraps another categorized exception and forwards every accessor to it, taking its message as its
 * own. A property set on the wrapper is written into the wrapped exception, so both report the
 * same code and data, and subclasses can add markers without copying fields.
 */
package com.quasavex.nuke.common.adapter.exception;

import java.util.Properties;

public class CategorizeExceptionWrapper extends CategorizeException {

  private static final long serialVersionUID = 1L;
  
  private CategorizeException categorizeException;

  /**
   * The wrapped exception's message is read here, so it must not be null. It is not passed on as
   * the cause.
   */
  public CategorizeExceptionWrapper(CategorizeException categorizeException) {
    super(categorizeException.getErrorMessage());
    this.categorizeException = categorizeException;
  }

  public String getErrorCode() {
    return this.categorizeException.getErrorCode();
  }

  public String getErrorMessage() {
    return this.categorizeException.getErrorMessage();
  }

  public Properties getProperties() {
    return this.categorizeException.getProperties();
  }

  public void setProperty(String name, String value) {
    this.categorizeException.setProperty(name, value);
  }

}
