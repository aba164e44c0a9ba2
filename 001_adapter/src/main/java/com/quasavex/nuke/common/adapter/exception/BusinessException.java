/*
 * Base for business errors, holding an error code, a message and a Properties bag of extra
 * details. Each constructor passes the message to the exception and stores code and message
 * through protected setters, which subclasses call to change the code afterwards.
 */
package com.quasavex.nuke.common.adapter.exception;

import java.util.Properties;

public class BusinessException extends CategorizeException {

  private static final long serialVersionUID = 1L;

  private String errorCode;

  private String errorMessage;

  /**
   * Starts empty so that setProperty and the source-error setters work at once. The constructor
   * that takes Properties replaces it with the caller's object as given.
   */
  private Properties properties = new Properties();

  public BusinessException(String errorCode, String errorMessage) {
    super(errorMessage);
    setErrorCode(errorCode);
    setErrorMessage(errorMessage);
  }

  public BusinessException(String errorCode, String errorMessage, Properties properties) {
    super(errorMessage);
    setErrorCode(errorCode);
    setErrorMessage(errorMessage);
    this.properties = properties;
  }

  public BusinessException(String errorCode, String errorMessage, Throwable throwable) {
    super(errorMessage, throwable);
    setErrorCode(errorCode);
    setErrorMessage(errorMessage);
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public Properties getProperties() {
    return this.properties;
  }

  public void setProperty(String key, String value) {
    this.properties.setProperty(key, value);
  }

  
  /**
   * Channel and supplier codes are stored under the fixed keys error.code.channel and
   * error.code.supplier.
   */
  public void setSourceChannelError(String errorCode) {
    properties.put("error.code.channel", errorCode);
  }

  public void setSourceSupplierError(String errorCode) {
    properties.put("error.code.supplier", errorCode);
  }

  protected void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  protected void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

}
