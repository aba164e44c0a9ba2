/*
 * Parses "_"-joined policy codes into CancelPolicy objects. Each unit containing "D" is a rule:
 * its condition comes before the first "D" and its penalty code after it. A trailing unit without
 * "D" is the no-show penalty. The built rule list must already follow CancelPenaltyCondition
 * order.
 */
package com.quasavex.nuke.common.adapter.cxl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CancelPolicyParser {
	
	public CancelPolicy parseCancelPolicy(String cancelPolicyCode, Integer hotelCheckinHour) {
		if (StringUtils.isEmpty(cancelPolicyCode)) {
			return new CancelPolicy(new ArrayList<CancelRule>(), null);
		}
		
		final String COMBINE_SYMBOL = "_";
		
		List<String> units = Lists.newArrayList(StringUtils.split(cancelPolicyCode, COMBINE_SYMBOL));
		
		String noShowPenaltyCode;
		
		String lastUnit = units.get(units.size() - 1);
		// When the last unit is a rule, its penalty also becomes the no-show penalty and the unit
		// stays a rule. For example, "3D50P_1D100P" charges "100P" for a no-show.
		if (this.isCancelRuleCode(lastUnit)) {
			noShowPenaltyCode = getCancelPenaltyCode(lastUnit);
		} else {
			noShowPenaltyCode = lastUnit;
			units.remove(units.size() - 1);
		}
		
		CancelPenalty noShowPenalty = CancelPenaltyFactory.getCancelPenalty(noShowPenaltyCode);
		
		List<CancelRule> cancelRules = new ArrayList<CancelRule>();
		
		for (String each : units) {
			cancelRules.add(parseCancelRule(each, hotelCheckinHour));
		}
		
		// Rejects any adjacent pair that is out of order: "1D50P_3D100P" fails because 1 day sorts
		// after 3 days.
		for (int i = 0; i < cancelRules.size() - 1; i++) {
			if (cancelRules.get(i).compareTo(cancelRules.get(i + 1)) > 0) {
				throw new RuntimeException("Cancel rules[" + cancelPolicyCode + "] need to be sorted first.");
			}
		}
		
		return new CancelPolicy(cancelRules, noShowPenalty);
	}
	
	public CancelRule parseCancelRule(String cancelRuleCode, Integer hotelCheckinHour) {
		int splitIndex = StringUtils.indexOf(cancelRuleCode, "D");
		
		if (splitIndex == -1) {
			throw new RuntimeException("wrong format cancel rule code[" + cancelRuleCode + "]");
		}
		
		// Keeps the "D" with the condition, so "6PM2D50P" splits into "6PM2D" and "50P".
		splitIndex++;
		String cancelPenaltyConditionCode = StringUtils.substring(cancelRuleCode, 0, splitIndex);
		String cancelPenaltyCode = StringUtils.substring(cancelRuleCode, splitIndex);
		
		CancelPenaltyCondition cancelPenaltyCondition = parseCancelPenaltyCondition(cancelPenaltyConditionCode, hotelCheckinHour);
		CancelPenalty cancelPenalty = CancelPenaltyFactory.getCancelPenalty(cancelPenaltyCode);
		
		return new CancelRule(cancelPenaltyCondition, cancelPenalty);
	}

	public CancelPenaltyCondition parseCancelPenaltyCondition(
			String cancelPenaltyConditionCode, Integer hotelCheckinHour) {
		if (StringUtils.contains(cancelPenaltyConditionCode, "AD")) {
			return CancelPenaltyCondition.ANY_DATE_HOUR;
		}
		
		// Without an "M", indexOf gives -1 and splitIndex becomes 0, so the hour part is empty and
		// the whole code is the date part.
		int splitIndex = StringUtils.indexOf(cancelPenaltyConditionCode, "M") + 1;
		String hourString = StringUtils.substring(cancelPenaltyConditionCode, 0, splitIndex);
		String dateString = StringUtils.substring(cancelPenaltyConditionCode, splitIndex);
		
		// The hour falls back to the hotel's check-in hour, or to 12 when none is given.
		int hour = (hotelCheckinHour == null) ? CancelPenaltyCondition.DEFAULT_HOUR : hotelCheckinHour.intValue();
		if (!StringUtils.isEmpty(hourString)) {
			hour = ClockConverter.toClockIn24(hourString);
		}
		
		int date = CancelPenaltyCondition.DEFAULT_DATE;
		if (!StringUtils.isEmpty(dateString)) {
			// Drops the trailing "D", so "2D" becomes date 2.
			dateString = StringUtils.substring(dateString, 0, dateString.length() - 1);
			date = new Integer(dateString);
		}
		
		return new CancelPenaltyCondition(hour, date);
	}
	
	public boolean isCancelRuleCode(String unit) {
		return StringUtils.contains(unit, "D");
	}
	
	public String getCancelPenaltyCode(String unit) {
		int splitIndex = StringUtils.indexOf(unit, "D") + 1;
		return StringUtils.substring(unit, splitIndex);
	}
}
