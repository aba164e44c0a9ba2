/*
 * Value object for the rate of one room category on one day, with a text form that the cache
 * column stores. The String constructor parses that text, toString writes it, and the list
 * constructor builds a pattern from model values. equals compares all five fields, and hashCode
 * hashes the text form, so patterns that are equal give the same text and therefore the same hash.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.domain;

import com.quasavex.nuke.common.adapter.storage3v2.model.OccupancyRate;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The rate of a room category on one day, stored as
 * "currency|mealPlan|extraAdult|extraChild|adult,child,beforeTax,afterTax;..." with "" for a missing value.
 */
public class DailyRatePattern {

	/**
	 * Guava Splitter.on takes this as a literal string, not as a regular expression, so the pipe
	 * needs no escaping.
	 */
	private static final String SEPARATOR = "|";

	private static final String RATE_SEPARATOR = ";";

	private static final String VALUE_SEPARATOR = ",";

	/**
	 * Marks a missing value: toPart writes it for null, and the parser turns it back into null.
	 */
	private static final String NULL = "";

	/**
	 * Starts empty and is only ever replaced by a copy, so it is never null and the loops over it
	 * need no null check.
	 */
	private List<OccupancyRate> occupancyRates = Lists.newArrayList();

	private BigDecimal extraAdultAmount;

	private BigDecimal extraChildAmount;

	private String currencyCode;

	private String mealPlanCode;

	public DailyRatePattern() {

	}

	/**
	 * Copies the caller's list, so later changes to that list do not reach this pattern. A null
	 * list leaves the empty default.
	 */
	public DailyRatePattern(List<OccupancyRate> occupancyRates, BigDecimal extraAdultAmount, BigDecimal extraChildAmount,
			String currencyCode, String mealPlanCode) {
		if (occupancyRates != null) {
			this.occupancyRates = Lists.newArrayList(occupancyRates);
		}
		this.extraAdultAmount = extraAdultAmount;
		this.extraChildAmount = extraChildAmount;
		this.currencyCode = currencyCode;
		this.mealPlanCode = mealPlanCode;
	}

	/**
	 * Example: "USD|BB|10||2,0,100,110;1,,90,99" gives currency USD, meal plan BB, extra adult 10,
	 * no extra child amount, and two rates, the second with a null child count. Blank input leaves
	 * every field null and no rates. Input with fewer than five parts, or a rate with fewer than
	 * four values, throws IndexOutOfBoundsException. A malformed number throws
	 * NumberFormatException.
	 */
	public DailyRatePattern(String data) {
		if (StringUtils.isBlank(data)) {
			return;
		}
		List<String> parts = Lists.newArrayList(Splitter.on(SEPARATOR).split(data));
		this.currencyCode = toString(parts.get(0));
		this.mealPlanCode = toString(parts.get(1));
		this.extraAdultAmount = toBigDecimal(parts.get(2));
		this.extraChildAmount = toBigDecimal(parts.get(3));
		// The check is needed because splitting an empty rate part would give one empty rate
		// string, and values.get(1) would then throw. With it, "USD|BB|||" parses to an empty rate
		// list.
		if (!NULL.equals(parts.get(4))) {
			for (String rateString : Splitter.on(RATE_SEPARATOR).split(parts.get(4))) {
				List<String> values = Lists.newArrayList(Splitter.on(VALUE_SEPARATOR).split(rateString));
				OccupancyRate occupancyRate = new OccupancyRate();
				occupancyRate.setAdultCount(NULL.equals(values.get(0)) ? null : Integer.valueOf(values.get(0)));
				occupancyRate.setChildCount(NULL.equals(values.get(1)) ? null : Integer.valueOf(values.get(1)));
				occupancyRate.setAmountBeforeTax(toBigDecimal(values.get(2)));
				occupancyRate.setAmountAfterTax(toBigDecimal(values.get(3)));
				this.occupancyRates.add(occupancyRate);
			}
		}
	}

	private static String toString(String part) {
		return NULL.equals(part) ? null : part;
	}

	private static BigDecimal toBigDecimal(String part) {
		return NULL.equals(part) ? null : new BigDecimal(part);
	}

	/**
	 * Uses toString of the value, so a BigDecimal keeps its scale in the text, and new BigDecimal
	 * reads that text back with the same scale.
	 */
	private static String toPart(Object value) {
		return value == null ? NULL : value.toString();
	}

	public List<OccupancyRate> getOccupancyRates() {
		return occupancyRates;
	}

	public BigDecimal getExtraAdultAmount() {
		return extraAdultAmount;
	}

	public BigDecimal getExtraChildAmount() {
		return extraChildAmount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getMealPlanCode() {
		return mealPlanCode;
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DailyRatePattern other = (DailyRatePattern) obj;
		return occupancyRates.equals(other.occupancyRates) && ObjectUtils.equals(extraAdultAmount, other.extraAdultAmount)
				&& ObjectUtils.equals(extraChildAmount, other.extraChildAmount)
				&& ObjectUtils.equals(currencyCode, other.currencyCode) && ObjectUtils.equals(mealPlanCode, other.mealPlanCode);
	}

	/**
	 * With no rates the text ends in a separator, for example "USD|BB|10||". Part 4 is then empty
	 * and parses back to an empty list, so the text round-trips.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(toPart(currencyCode)).append(SEPARATOR);
		sb.append(toPart(mealPlanCode)).append(SEPARATOR);
		sb.append(toPart(extraAdultAmount)).append(SEPARATOR);
		sb.append(toPart(extraChildAmount)).append(SEPARATOR);
		// Rates are joined by ";" and the four values of each rate by ",", in the same order in
		// which the parser reads them.
		for (int i = 0; i < occupancyRates.size(); i++) {
			OccupancyRate occupancyRate = occupancyRates.get(i);
			if (i > 0) {
				sb.append(RATE_SEPARATOR);
			}
			sb.append(toPart(occupancyRate.getAdultCount())).append(VALUE_SEPARATOR);
			sb.append(toPart(occupancyRate.getChildCount())).append(VALUE_SEPARATOR);
			sb.append(toPart(occupancyRate.getAmountBeforeTax())).append(VALUE_SEPARATOR);
			sb.append(toPart(occupancyRate.getAmountAfterTax()));
		}
		return sb.toString();
	}
}
