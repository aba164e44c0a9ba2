/*
 * One check-in date of one room type and rate plan, convertible to and from the text
 * ratePlan|roomType|checkIn. Equality and hashing use the room category and the date together.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;

import org.joda.time.LocalDate;

public class DailyRoomCategory {

	private RoomCategory roomCategory;

	private LocalDate checkIn;

	public DailyRoomCategory( String value ) {
		// Expects exactly three fields, e.g. "BAR|DLX|" plus an ISO date gives rate plan BAR and
		// room type DLX. split drops trailing empty fields, so a missing date fails the count
		// check.
		String[] values = value.split( "\\|" );

		if ( values.length != 3 ) {
			throw new IllegalArgumentException( "Invalid DailyRoomCategory Value [" + value + "]" );
		}

		// RoomCategory takes room type first, so the fields are passed in the reverse of their
		// text order.
		this.roomCategory = new RoomCategory( values[1], values[0] );
		// Joda parses ISO date text here and throws IllegalArgumentException on anything else.
		this.checkIn = new LocalDate( values[2] );

	}

	public DailyRoomCategory( RoomCategory roomCategory, LocalDate checkIn ) {
		this.roomCategory = roomCategory;
		this.checkIn = checkIn;
	}

	public DailyRoomCategory( LocalDate checkIn, String roomTypeCode, String ratePlanCode ) {
		this.roomCategory = new RoomCategory( roomTypeCode, ratePlanCode );
		this.checkIn = checkIn;

	}

	/**
	 * @return the roomCategory
	 */
	public RoomCategory getRoomCategory() {
		return roomCategory;
	}

	/**
	 * @return the checkIn
	 */
	public LocalDate getCheckIn() {
		return checkIn;
	}

	/**
	 * @return the roomTypeCode
	 */
	public String getRoomTypeCode() {
		// Both code getters go through roomCategory, so it must be non-null.
		return roomCategory.getRoomTypeCode();
	}

	/**
	 * @return the ratePlanCode
	 */
	public String getRatePlanCode() {
		return roomCategory.getRatePlanCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Same field order the string constructor reads, so the output parses back to an equal
		// object.
		sb.append( roomCategory.getRatePlanCode() ).append( "|" );
		sb.append( roomCategory.getRoomTypeCode() ).append( "|" );
		sb.append( checkIn );

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( roomCategory == null ) ? 0 : roomCategory.hashCode() );
		result = prime * result + ( ( checkIn == null ) ? 0 : checkIn.hashCode() );
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( getClass() != obj.getClass() ) {
			return false;
		}
		DailyRoomCategory other = (DailyRoomCategory)obj;
		if ( roomCategory == null ) {
			if ( other.roomCategory != null ) {
				return false;
			}
		} else if ( !roomCategory.equals( other.roomCategory ) ) {
			return false;
		}
		if ( checkIn == null ) {
			if ( other.checkIn != null ) {
				return false;
			}
		} else if ( !checkIn.equals( other.checkIn ) ) {
			return false;
		}
		return true;
	}

}
