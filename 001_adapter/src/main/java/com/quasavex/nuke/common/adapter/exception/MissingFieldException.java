/*
 * Business error with code MissingField, whose message names only the field that was absent.
 */
package com.quasavex.nuke.common.adapter.exception;

public class MissingFieldException extends BusinessException {

  private static final long serialVersionUID = 5204118457334691734L;

  public MissingFieldException(String fieldName) {
    super("MissingField", "missing [" + fieldName + "]");
  }
}
