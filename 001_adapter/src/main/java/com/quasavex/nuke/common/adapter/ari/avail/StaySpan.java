/*
 * Holds a check-in date and a los as a value with field-based equality and hashing, and serves as
 * the stay half of AvailabilityRoomCategory.
 */
package com.quasavex.nuke.common.adapter.ari.avail;

import org.joda.time.LocalDate;

public class StaySpan {
	private LocalDate checkIn;
	private int los;

	
	/**
	 * Nothing is validated: a null date and a zero or negative los are stored as given, and
	 * hashCode tolerates the null date.
	 */
	public StaySpan(LocalDate checkin, int los) {
		super();
		this.checkIn = checkin;
		this.los = los;
	}
	public LocalDate getCheckIn() {
		return checkIn;
	}
	public int getLos() {
		return los;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((checkIn == null) ? 0 : checkIn.hashCode());
		result = prime * result + los;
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
		StaySpan other = (StaySpan) obj;
		if (checkIn == null) {
			if (other.checkIn != null)
				return false;
		} else if (!checkIn.equals(other.checkIn))
			return false;
		if (los != other.los)
			return false;
		return true;
	}
}
