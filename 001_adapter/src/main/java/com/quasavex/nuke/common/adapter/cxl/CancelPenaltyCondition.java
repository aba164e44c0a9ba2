/*
 * Describes when a penalty starts: a number of days before check-in (date) and an hour of that day
 * in 24-hour form. isApplicable turns these into a deadline from a reservation's check-in.
 * compareTo gives the order the parser requires of rule lists, and toCode and toMessage render the
 * same pair as a code or as English.
 */
package com.quasavex.nuke.common.adapter.cxl;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class CancelPenaltyCondition implements Comparable, Description {
	public static final Integer DEFAULT_HOUR = 12;
	public static final Integer DEFAULT_DATE = 0;
	public static final String ANY_DATE_HOUR_STRING = "AD";
	/**
	 * Returned by the parser for any condition code containing "AD"; hour 0 and 365 days put its
	 * deadline at midnight a year before check-in.
	 */
	public static final CancelPenaltyCondition ANY_DATE_HOUR = new CancelPenaltyCondition(0, 365);
	
	private Integer hour;
	private Integer date;
	
	public CancelPenaltyCondition() {
	}
	
	public CancelPenaltyCondition(Integer hour, Integer date) {
		this.hour = hour;
		this.date = date;
	}

	public Integer getHour() {
		return hour;
	}

	public void setHour(Integer hour) {
		this.hour = hour;
	}

	public Integer getDate() {
		return date;
	}

	public void setDate(Integer date) {
		this.date = date;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((hour == null) ? 0 : hour.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CancelPenaltyCondition other = (CancelPenaltyCondition) obj;
		if (date == null) {
			if (other.date != null)
				return false;
		} else if (!date.equals(other.date))
			return false;
		if (hour == null) {
			if (other.hour != null)
				return false;
		} else if (!hour.equals(other.hour))
			return false;
		return true;
	}
	
	/**
	 * Sorts by days descending, then by hour ascending: 3 days sorts before 1 day, and at equal
	 * days hour 6 sorts before 18. A null field on either side throws on unboxing.
	 */
	public int compareTo(Object o) {
		CancelPenaltyCondition other = (CancelPenaltyCondition)o;
		
		if (date.intValue() > other.getDate().intValue()) {
			return -1;
		} else if (date.intValue() < other.getDate().intValue()) {
			return 1;
		} else if (hour.intValue() > other.getHour().intValue()) {
			return 1;
		} else if (hour.intValue() < other.getHour().intValue()) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * With date 2 and hour 18 the deadline is two days before check-in at 18:00. A cancellation at
	 * exactly that instant returns false, since only strictly later times apply.
	 */
	public boolean isApplicable(final LocalDateTime cancelDateTime, final ReservationSummary reservation) {
		LocalDate applyDate = reservation.getCheckin().minusDays(date);
		LocalDateTime applyDateTime = new LocalDateTime(applyDate.getYear(), applyDate.getMonthOfYear(), applyDate.getDayOfMonth(), hour, 0, 0);
		
		if (cancelDateTime.isAfter(applyDateTime)) {
			return true;
		} else {
			return false;
		}
	}
	
	public String toCode() {
		// Hour 18 with date 2 gives "6PM2D".
		return ClockConverter.toClockIn12(hour) + date + "D";
	}
	
	public String toMessage() {
		if (ANY_DATE_HOUR.equals(this)) {
			return "any date time before arrival date";
		}
		
		if (hour == 0) {
			return "in " + date + " days before arrival date";
		}
		
		if (date == 0) {
			return "before " + hour + ":00 on arrival date";
		}
		
		return "after " + hour + ":00 in " + date + " days before arrival date";
	}

}
