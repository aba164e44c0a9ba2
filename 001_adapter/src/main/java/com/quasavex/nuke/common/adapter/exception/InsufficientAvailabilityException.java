/*
 * Business error with code InsufficientAvailability, raised when fewer rooms are free than a stay
 * needs. The second constructor also names the room type and rate plan.
 */
package com.quasavex.nuke.common.adapter.exception;

import org.joda.time.LocalDate;

public class InsufficientAvailabilityException extends BusinessException {

  private static final long serialVersionUID = 7686008906061456245L;

  public InsufficientAvailabilityException(LocalDate checkInDate, LocalDate checkoutDate, String hotelCode, Integer adultCount, Integer expectAvailability,
      Integer actualAvailability) {
    // For example, hotel H1, 2 adults, an expected 3 and an actual 1 give "Insufficient
    // availability of [H1] at [checkin|checkout] for 2A, expect 3 but actual 1".
    super("InsufficientAvailability", "Insufficient availability of [" + hotelCode + "] at [" + checkInDate + "|" + checkoutDate + "] for "
        + adultCount + "A, expect " + expectAvailability + " but actual " + actualAvailability);
  }

  public InsufficientAvailabilityException(LocalDate checkInDate, LocalDate checkoutDate, String hotelCode, String roomTypeCode, String ratePlanCode,
      Integer adultCount, Integer expectAvailability, Integer actualAvailability) {
    // Builds the same message with "[room|plan]" placed after the hotel.
    super("InsufficientAvailability", "Insufficient availability of [" + hotelCode + "] [" + roomTypeCode + "|" + ratePlanCode + "] at ["
        + checkInDate + "|" + checkoutDate + "] for " + adultCount + "A, expect " + expectAvailability + " but actual " + actualAvailability);
  }

}
