/*
 * Business error with code SupplierNotFound, whose message names the supplier code that was not
 * found.
 */
package com.quasavex.nuke.common.adapter.exception;

public class SupplierNotFoundException extends BusinessException {

  private static final long serialVersionUID = 1868313125422973145L;
  
  public SupplierNotFoundException(String supplierCode) {
    super("SupplierNotFound", "not found supplier [" + supplierCode + "]");
  }

}
