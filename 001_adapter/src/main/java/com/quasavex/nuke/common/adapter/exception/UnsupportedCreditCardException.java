/*
 * Business error with code NotSupportedPaymentType. Its message names the credit card code along
 * with the reservation and hotel it was offered for.
 */
package com.quasavex.nuke.common.adapter.exception;

public class UnsupportedCreditCardException extends BusinessException {

  private static final long serialVersionUID = -7913299175060351395L;

  public UnsupportedCreditCardException(String reservationId, String hotelCode, String creditCardCode) {
    super("NotSupportedPaymentType", "not support credit card [" + creditCardCode + "] for reservation [" + reservationId + "] of hotel ["
        + hotelCode + "]");
  }

}
