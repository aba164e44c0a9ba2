/*
 * Business error with code InvalidField, naming the field and the value that was rejected.
 */
package com.quasavex.nuke.common.adapter.exception;

public class InvalidFieldException extends BusinessException {

  public InvalidFieldException(String fieldName, String fieldValue) {
    super("InvalidField", "invalid [" + fieldName + "] value [" + fieldValue + "]");
  }
}
