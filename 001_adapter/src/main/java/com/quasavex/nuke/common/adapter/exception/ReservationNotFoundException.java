/*
 * Business error with code ReservationNotFound. Its message names the reservation id and the hotel
 * in which it was looked up.
 */
package com.quasavex.nuke.common.adapter.exception;

public class ReservationNotFoundException extends BusinessException {

  private static final long serialVersionUID = -7885818180495785794L;

  public ReservationNotFoundException(String reservationId, String hotelCode) {
    super("ReservationNotFound", "not found reservation [" + reservationId + "] of hotel [" + hotelCode + "]");
  }

}
