/*
 * Business error with code NoAllotment for a stay with no rooms free. The message gives the hotel,
 * check-in and check-out, and the adult count, written as "for 2A".
 */
package com.quasavex.nuke.common.adapter.exception;

import org.joda.time.LocalDate;

public class NoAvailabilityException extends BusinessException {

  private static final long serialVersionUID = 7686008906061456245L;

  public NoAvailabilityException(LocalDate checkInDate, LocalDate checkoutDate, String hotelCode, Integer adultCount) {
    super("NoAllotment", "no availability of [" + hotelCode + "] at [" + checkInDate + "|" + checkoutDate + "] for " + adultCount + "A");
  }

  /**
   * Builds the same message with the room type and rate plan inserted after the hotel as
   * "[room|plan]".
   */
  public NoAvailabilityException(LocalDate checkInDate, LocalDate checkoutDate, String hotelCode, String roomTypeCode, String ratePlanCode, Integer adultCount) {
    super("NoAllotment", "no availability of [" + hotelCode + "] [" + roomTypeCode + "|" + ratePlanCode + "] at [" + checkInDate + "|" + checkoutDate
        + "] for " + adultCount + "A");
  }

}
