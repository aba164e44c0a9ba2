/*
 * Converts between 24-hour integers and hour strings ending in "AM" or "PM", as used in condition
 * codes and hotel check-in times.
 */
package com.quasavex.nuke.common.adapter.cxl;

import org.apache.commons.lang.StringUtils;

public class ClockConverter {
	public static final String AM = "AM";
	public static final String PM = "PM";
	
	public static Integer toClockIn24(final String clockIn12) {
		// Treats the last two characters as the suffix and maps 12 to 0 first. So "12AM" gives 0,
		// "12PM" gives 12 and "3PM" gives 15; any suffix other than "PM" counts as AM.
		Integer hour = new Integer(StringUtils.substring(clockIn12, 0, clockIn12.length() - 2));
		
		if (hour.intValue() == 12) {
			hour = 0;
		}
		
		String amOrPm = StringUtils.substring(clockIn12, clockIn12.length() - 2);
		if (PM.equals(amOrPm)) {
			hour += 12;
		}
		
		return hour;
	}
	
	public static String toClockIn12(final Integer clockIn24) {
		String amOrPm = (clockIn24 >= 12) ? PM : AM;
		
		int hour = (clockIn24 >= 12) ? clockIn24 - 12 : clockIn24;
		
		if (hour == 0) {
			hour = 12;
		}
		
		return hour + amOrPm;
	}

}
