/*
 * Business error with code InconsistentCurrency. Its message gives the hotel, the expected
 * currency and the currency actually received.
 */
package com.quasavex.nuke.common.adapter.exception;

public class InconsistentCurrencyException extends BusinessException {

  public InconsistentCurrencyException(String hotelCode, String currencyCode, String otherCurrencyCode) {
    super("InconsistentCurrency", "Inconsistent currency of [" + hotelCode + "] " + ", expect [" + currencyCode + "] but actual ["
        + otherCurrencyCode + "]");
  }

}
