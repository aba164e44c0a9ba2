/*
 * Business error with code OverCancellationTime, naming the reservation and hotel whose
 * cancellation time has expired.
 */
package com.quasavex.nuke.common.adapter.exception;

public class CancelExpiredException extends BusinessException {

  public CancelExpiredException(String reservationId, String hotelCode) {
    super("OverCancellationTime", "it is expired to cancel reservation [" + reservationId + "] of hotel [" + hotelCode + "]");
  }
}
