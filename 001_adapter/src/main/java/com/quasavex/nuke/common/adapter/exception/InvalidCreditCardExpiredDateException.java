/*
 * Business error with code IncorrectCreditcardExpireDate. The expiry date is taken as a raw string
 * and shown with the reservation and hotel.
 */
package com.quasavex.nuke.common.adapter.exception;

public class InvalidCreditCardExpiredDateException extends BusinessException {

  public InvalidCreditCardExpiredDateException(String reservationId, String hotelCode, String expiredDate) {
    super("IncorrectCreditcardExpireDate", "Invalid credit card expired date [" + expiredDate + "] for reservation [" + reservationId
        + "] of hotel [" + hotelCode + "]");
  }
}
