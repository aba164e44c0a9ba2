/*
 * Picks a penalty type from the code's last character: "P" gives a percent penalty ("50P" becomes
 * 50), "N" a night penalty ("2N" becomes 2 nights), and anything else a fixed amount ("100").
 * Malformed digits throw NumberFormatException.
 */
package com.quasavex.nuke.common.adapter.cxl;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class CancelPenaltyFactory {

	public static CancelPenalty getCancelPenalty(String chargePenaltyCode) {
		if (StringUtils.endsWith(chargePenaltyCode, "P")) {
			BigDecimal percent = new BigDecimal(StringUtils.substring(chargePenaltyCode, 0, chargePenaltyCode.length() - 1));
			
			return new PercentCancelPenalty(percent);
		} else if (StringUtils.endsWith(chargePenaltyCode, "N")) {
			Integer nights = new Integer(StringUtils.substring(chargePenaltyCode, 0, chargePenaltyCode.length() - 1));
			
			return new NightCancelPenalty(nights);
		} else {
			BigDecimal fixAmount = new BigDecimal(chargePenaltyCode);
			
			return new FixAmountCancelPenalty(fixAmount);
		}
	}
}
