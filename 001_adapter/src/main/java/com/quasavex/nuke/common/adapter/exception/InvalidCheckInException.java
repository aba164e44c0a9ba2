/*
 * Business error with code IncorrectCheckinDate. Its message gives the rejected date, the
 * reservation and the hotel.
 */
package com.quasavex.nuke.common.adapter.exception;

import org.joda.time.LocalDate;

public class InvalidCheckInException extends BusinessException {

  public InvalidCheckInException(String reservationId, String hotelCode, LocalDate date) {
    super("IncorrectCheckinDate", "Invalid check in date [" + date + "] for reservation [" + reservationId + "] of hotel [" + hotelCode + "]");
  }

}
