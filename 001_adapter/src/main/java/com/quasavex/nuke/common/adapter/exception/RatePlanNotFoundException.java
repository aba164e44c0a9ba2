/*
 * Business error with code RatePlanNotFound. Its message names the rate plan code and the hotel it
 * was looked up in.
 */
package com.quasavex.nuke.common.adapter.exception;

public class RatePlanNotFoundException extends BusinessException {

  private static final long serialVersionUID = -2109960356371103301L;

  public RatePlanNotFoundException(String ratePlanCode, String hotelCode) {
    super("RatePlanNotFound", "not found rate plan [" + ratePlanCode + "] of hotel [" + hotelCode + "]");
  }

}
