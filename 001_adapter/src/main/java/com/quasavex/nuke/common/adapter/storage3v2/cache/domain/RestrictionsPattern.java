/*
 * Wraps a Restrictions object and encodes it as six pipe-delimited slots: the stay-through,
 * stay-on-arrival and advance-day ranges, then the close, close-to-arrival and close-to-departure
 * flags. Each range is written as a prefix, the min and max separated by a comma, and a closing
 * bracket, as in "ST[2,7]"; each flag is written as a short code for true or for false. toString
 * produces this text and the String constructor parses it back, so both must agree on slot order
 * and codes. The per-field accessors read and write straight through to the wrapped Restrictions,
 * and equals and hashCode defer to it.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.domain;

import com.quasavex.nuke.common.adapter.storage3v2.model.Restrictions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RestrictionsPattern {

	private static final String ADVANCE_DAY_PREFIX = "A[";

	private static final String STAY_THROUGH_PREFIX = "ST[";

	private static final String STAY_ARRIVAL_PREFIX = "SA[";

	private static final String SUFFIX = "]";

	private static final String SEPARATOR = "|";

	private static final String VALUE_SEPARATOR = ",";
	
	/**
	 * An empty slot or an empty range bound means the value stays unset (null) in Restrictions.
	 */
	private static final String NULL = "";
	
	/**
	 * Flag codes: the close code of each pair is written for true and the open code for false.
	 * When parsing, only the exact close code sets true, and any other non-empty text sets false.
	 */
	private static final String CLOSE = "C";

	private static final String CLOSE_TO_ARRIVAL = "CTA";

	private static final String CLOSE_TO_DEPARTURE = "CTD";
	
	private static final String OPEN = "O";
	
	private static final String OPEN_TO_ARRIVAL = "OTA";

	private static final String OPEN_TO_DEPARTURE = "OTD";
	
	/**
	 * Starts as an empty Restrictions, so the no-arg constructor and blank input still leave a
	 * wrapped object for the delegating accessors.
	 */
	private Restrictions restrictions = new Restrictions();
	
	public RestrictionsPattern() {
		
	}
	
	/**
	 * Requires at least six slots, or get(5) throws IndexOutOfBoundsException. A non-empty range
	 * slot must contain a comma, because the second next() call throws NoSuchElementException
	 * otherwise. Bounds must be decimal integers or Integer.valueOf throws NumberFormatException.
	 */
	public RestrictionsPattern(String data) {
		if (StringUtils.isBlank(data)) {
			return;
		}
		
		Iterable<String> it = Splitter.on(SEPARATOR).split(data);
		
		List<String> restrictionStrings = Lists.newArrayList(it);
		
		String stayThroughPart = restrictionStrings.get(0);
		if (!NULL.equals(stayThroughPart)) {
			// stripStart removes any leading run of the characters S, T and [, not the exact
			// prefix. Because bounds are digits, "ST[2,7]" still becomes "2,7]", and stripEnd then
			// leaves "2,7". The other two ranges are handled the same way.
			stayThroughPart = StringUtils.stripStart(stayThroughPart, STAY_THROUGH_PREFIX);
			stayThroughPart = StringUtils.stripEnd(stayThroughPart, SUFFIX);
			// An empty bound on either side of the comma leaves that bound null, so "ST[,7]" sets
			// only the maximum.
			Iterator<String> stayThroughIt = Splitter.on(VALUE_SEPARATOR).split(stayThroughPart).iterator();
			String minStayThroughString = stayThroughIt.next();
			if (!NULL.equals(minStayThroughString)) {
				this.restrictions.setMinStayThrough(Integer.valueOf(minStayThroughString));
			}
			String maxStayThroughString= stayThroughIt.next();
			if (!NULL.equals(maxStayThroughString)) {
				this.restrictions.setMaxStayThrough(Integer.valueOf(maxStayThroughString));
			}
		}
		
		String stayArrivalPart = restrictionStrings.get(1);
		if (!NULL.equals(stayArrivalPart)) {
			stayArrivalPart = StringUtils.stripStart(stayArrivalPart, STAY_ARRIVAL_PREFIX);
			stayArrivalPart = StringUtils.stripEnd(stayArrivalPart, SUFFIX);
			Iterator<String> stayArrivalIt = Splitter.on(VALUE_SEPARATOR).split(stayArrivalPart).iterator();
			String minStayArrivalString = stayArrivalIt.next();
			if (!NULL.equals(minStayArrivalString)) {
				this.restrictions.setMinStayArrival(Integer.valueOf(minStayArrivalString));
			}
			String maxStayArrivalString= stayArrivalIt.next();
			if (!NULL.equals(maxStayArrivalString)) {
				this.restrictions.setMaxStayArrival(Integer.valueOf(maxStayArrivalString));
			}
		}
		
		String advanceDayPart = restrictionStrings.get(2);
		if (!NULL.equals(advanceDayPart)) {
			advanceDayPart = StringUtils.stripStart(advanceDayPart, ADVANCE_DAY_PREFIX);
			advanceDayPart = StringUtils.stripEnd(advanceDayPart, SUFFIX);
			Iterator<String> advanceDayIt = Splitter.on(VALUE_SEPARATOR).split(advanceDayPart).iterator();
			String minAdvanceDayString = advanceDayIt.next();
			if (!NULL.equals(minAdvanceDayString)) {
				this.restrictions.setMinAdvanceDay(Integer.valueOf(minAdvanceDayString));
			}
			String maxAdvanceDayString= advanceDayIt.next();
			if (!NULL.equals(maxAdvanceDayString)) {
				this.restrictions.setMaxAdvanceDay(Integer.valueOf(maxAdvanceDayString));
			}
		}
		
		// For example, "C" sets close to true, "O" sets it to false, and an empty slot leaves it
		// null.
		String closeString = restrictionStrings.get(3);
		if (!NULL.equals(closeString)) {
			this.restrictions.setClose(CLOSE.equals(closeString));
		}
		
		String closeToArrivalString = restrictionStrings.get(4);
		if (!NULL.equals(closeToArrivalString)) {
			this.restrictions.setCloseToArrival(CLOSE_TO_ARRIVAL.equals(closeToArrivalString));
		}
		
		String closeToDepartureString = restrictionStrings.get(5);
		if (!NULL.equals(closeToDepartureString)) {
			this.restrictions.setCloseToDeparture(CLOSE_TO_DEPARTURE.equals(closeToDepartureString));
		}
			
	}
	
	/**
	 * Stores the given object itself, so changes made through this wrapper's setters also appear
	 * in the caller's Restrictions.
	 */
	public RestrictionsPattern(Restrictions restrictions) {
		this.restrictions = restrictions;
	}

	public Restrictions getRestrictions() {
		return restrictions;
	}

	public void setRestrictions(Restrictions restrictions) {
		this.restrictions = restrictions;
	}
	
	/**
	 * Each delegating accessor reads or writes the wrapped Restrictions directly, so it sees the
	 * same state that getRestrictions() returns.
	 */
	public Integer getMinStayThrough() {
		return getRestrictions().getMinStayThrough();
	}

	public void setMinStayThrough(Integer minStayThrough) {
		getRestrictions().setMinStayThrough(minStayThrough);
	}

	public Integer getMaxStayThrough() {
		return getRestrictions().getMaxStayThrough();
	}

	public void setMaxStayThrough(Integer maxStayThrough) {
		getRestrictions().setMaxStayThrough(maxStayThrough);
	}

	public Integer getMinStayArrival() {
		return getRestrictions().getMinStayArrival();
	}

	public void setMinStayArrival(Integer minStayArrival) {
		getRestrictions().setMinStayArrival(minStayArrival);
	}

	public Integer getMaxStayArrival() {
		return getRestrictions().getMaxStayArrival();
	}

	public void setMaxStayArrival(Integer maxStayArrival) {
		getRestrictions().setMaxStayArrival(maxStayArrival);
	}

	public Integer getMinAdvanceDay() {
		return getRestrictions().getMinAdvanceDay();
	}

	public void setMinAdvanceDay(Integer minAdvanceDay) {
		getRestrictions().setMinAdvanceDay(minAdvanceDay);		
	}

	public Integer getMaxAdvanceDay() {
		return getRestrictions().getMaxAdvanceDay();
	}

	public void setMaxAdvanceDay(Integer maxAdvanceDay) {
		getRestrictions().setMaxAdvanceDay(maxAdvanceDay);
	}

	public Boolean getClose() {
		return getRestrictions().getClose();
	}

	public void setClose(Boolean close) {
		getRestrictions().setClose(close);
	}

	public Boolean getCloseToArrival() {
		return getRestrictions().getCloseToArrival();
	}

	public void setCloseToArrival(Boolean closeToArrival) {
		getRestrictions().setCloseToArrival(closeToArrival);
	}

	public Boolean getCloseToDeparture() {
		return getRestrictions().getCloseToDeparture();
	}

	public void setCloseToDeparture(Boolean closeToDeparture) {
		getRestrictions().setCloseToDeparture(closeToDeparture);
	}

	/**
	 * The hash depends only on the wrapped Restrictions, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((restrictions == null) ? 0 : restrictions.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RestrictionsPattern other = (RestrictionsPattern) obj;
		if (restrictions == null) {
			if (other.restrictions != null)
				return false;
		} else if (!restrictions.equals(other.restrictions))
			return false;
		return true;
	}

	/**
	 * A null Restrictions yields an empty string, which the String constructor treats as blank and
	 * turns into an empty Restrictions rather than null.
	 */
	@Override
	public String toString() {
		
		if (this.restrictions == null) {
			return NULL;
		}
		
		StringBuilder sb = new StringBuilder();
		
		// A range is written only if at least one bound is set, and a missing bound is written as
		// empty, so a min of 2 with no max gives "ST[2,]".
		if (this.restrictions.getMinStayThrough() != null || this.restrictions.getMaxStayThrough() != null) {

			sb.append(STAY_THROUGH_PREFIX);
			sb.append(this.restrictions.getMinStayThrough() == null ? NULL : this.restrictions.getMinStayThrough());
			sb.append(VALUE_SEPARATOR);
			sb.append(this.restrictions.getMaxStayThrough() == null ? NULL : this.restrictions.getMaxStayThrough());
			sb.append(SUFFIX);
		}

		// Separators are appended unconditionally, so there are always six slots. For example, a
		// min stay-through of 2 and close set to true, with nothing else set, gives
		// "ST[2,]|||C||", which parses back to the same values.
		sb.append(SEPARATOR);
		if (this.restrictions.getMinStayArrival() != null || this.restrictions.getMaxStayArrival() != null) {

			sb.append(STAY_ARRIVAL_PREFIX);
			sb.append(this.restrictions.getMinStayArrival() == null ? NULL : this.restrictions.getMinStayArrival());
			sb.append(VALUE_SEPARATOR);
			sb.append(this.restrictions.getMaxStayArrival() == null ? NULL : this.restrictions.getMaxStayArrival());
			sb.append(SUFFIX);
		}
		
		sb.append(SEPARATOR);
		if (this.restrictions.getMinAdvanceDay() != null || this.restrictions.getMaxAdvanceDay() != null) {
			
			sb.append(ADVANCE_DAY_PREFIX);
			sb.append(this.restrictions.getMinAdvanceDay() == null ? NULL : this.restrictions.getMinAdvanceDay());
			sb.append(VALUE_SEPARATOR);
			sb.append(this.restrictions.getMaxAdvanceDay() == null ? NULL : this.restrictions.getMaxAdvanceDay());
			sb.append(SUFFIX);
		}
		
		sb.append(SEPARATOR);
		// Boolean.TRUE.equals maps true to the close code and false to the open code, and a null
		// flag writes nothing.
		if (this.restrictions.getClose() != null) {
			sb.append(Boolean.TRUE.equals(this.restrictions.getClose())? CLOSE : OPEN);
		}
		
		sb.append(SEPARATOR);
		if (this.restrictions.getCloseToArrival() != null) {
			sb.append(Boolean.TRUE.equals(this.restrictions.getCloseToArrival()) ? CLOSE_TO_ARRIVAL : OPEN_TO_ARRIVAL);
		}
		
		sb.append(SEPARATOR);
		if (this.restrictions.getCloseToDeparture() != null) {
			sb.append(Boolean.TRUE.equals(this.restrictions.getCloseToDeparture()) ? CLOSE_TO_DEPARTURE : OPEN_TO_DEPARTURE);
		}
		
		return sb.toString();
	}
		
}
