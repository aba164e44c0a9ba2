package com.quasavex.nuke.common.adapter.ari.avail.update;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Settings of one hotel used when the availability cache is turned into room stays: its time zone (which day is
 * today there), the longest stay sent and the currency of its rates.
 */
public class HotelConfiguration {

	private final String currencyCode;

	private final int maxLos;

	private final DateTimeZone timeZone;

	public HotelConfiguration(String currencyCode, int maxLos, DateTimeZone timeZone) {
		this.currencyCode = currencyCode;
		this.maxLos = maxLos;
		this.timeZone = timeZone;
	}

	/**
	 * @return the date of the given instant in the hotel's time zone
	 */
	public LocalDate getHotelLocalDate(DateTime dateTime) {
		// Example: the instant 2030-01-10T20:00Z is 2030-01-11 in a +14:00 zone, so the hotel's
		// today can be a day ahead of UTC.
		return dateTime.withZone(timeZone).toLocalDate();
	}

	public int getMaxLos() {
		return maxLos;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
