/*
 * Business error with code CancelReservationProhibited, naming the reservation and hotel that may
 * not be cancelled.
 */
package com.quasavex.nuke.common.adapter.exception;

public class CancelNotAllowedException extends BusinessException {

  public CancelNotAllowedException(String reservationId, String hotelCode) {
    super("CancelReservationProhibited", "not allowed to cancel reservation [" + reservationId + "] of hotel [" + hotelCode + "]");
  }
}
