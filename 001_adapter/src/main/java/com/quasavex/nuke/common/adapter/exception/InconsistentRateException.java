/*
 * Business error with code InconsistentRate that reports an expected and an actual pre-tax amount
 * for a stay. One constructor covers the whole hotel, and the other also names the room type and
 * rate plan.
 */
package com.quasavex.nuke.common.adapter.exception;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class InconsistentRateException extends BusinessException {

  private static final long serialVersionUID = 7686008906061456245L;

  public InconsistentRateException(LocalDate checkInDate, LocalDate checkoutDate, String hotelCode, Integer adultCount, BigDecimal expectAmountBeforeTax,
      BigDecimal actualAmountBeforeTax, String currencyCode) {
    // Both amounts are shown in the one currency code. For example, hotel H1, 2 adults, expected
    // 100 and actual 120 in USD give "Inconsistent rate of [H1] at [checkin|checkout] for 2A,
    // expect USD [100] but actual USD [120]".
    super("InconsistentRate", "Inconsistent rate of [" + hotelCode + "] at [" + checkInDate + "|" + checkoutDate + "] for " + adultCount
        + "A, expect " + currencyCode + " [" + expectAmountBeforeTax + "] but actual " + currencyCode + " [" + actualAmountBeforeTax + "]");
  }

  public InconsistentRateException(LocalDate checkInDate, LocalDate checkoutDate, String hotelCode, String roomTypeCode, String ratePlanCode,
      Integer adultCount, BigDecimal expectAmountBeforeTax, BigDecimal actualAmountBeforeTax, String currencyCode) {
    // Builds the same message with "[room|plan]" inserted after the hotel, such as "[H1]
    // [DBL|BAR]".
    super("InconsistentRate", "Inconsistent rate of [" + hotelCode + "] [" + roomTypeCode + "|" + ratePlanCode + "] at [" + checkInDate + "|"
        + checkoutDate + "] for " + adultCount + "A, expect " + currencyCode + " [" + expectAmountBeforeTax + "] but actual " + currencyCode + " ["
        + actualAmountBeforeTax + "]");
  }

}
