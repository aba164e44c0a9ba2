/*
 * A span of check-in dates for one room type and rate plan, written as
 * ratePlan|roomType|start|end. The string constructor and toString convert between the two forms,
 * and equality and hashing cover all four fields.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change;

import org.joda.time.LocalDate;

public class DailySpanKey {

	public static final String SEPERATOR = "|";

	/**
	 * Regex form of SEPERATOR, escaped because a bare | means alternation. The string constructor
	 * splits on the same pattern written inline.
	 */
	public static final String SEPERATOR_PATTERN = "\\|";

	/**
	 * Protected, so subclasses can read or set the span and codes directly; the getters return
	 * them unchanged.
	 */
	protected LocalDate checkInStart;
	protected LocalDate checkInEnd;

	protected String roomTypeCode;
	protected String ratePlanCode;

	public DailySpanKey( String value ) {

		// Needs exactly four fields: rate plan, room type, start, end. split drops trailing empty
		// fields, so text ending in a bare separator comes out short and is rejected.
		String[] values = value.split( "\\|" );

		if ( values.length != 4 ) {
			throw new IllegalArgumentException( "Invalid DailyKey [" + value + "]" );
		}

		this.ratePlanCode = values[0];
		this.roomTypeCode = values[1];
		// Each date must be ISO text Joda accepts, or IllegalArgumentException is thrown. The
		// order of start and end is not checked.
		this.checkInStart = new LocalDate( values[2] );
		this.checkInEnd = new LocalDate( values[3] );

	}

	public DailySpanKey( LocalDate checkInStart, LocalDate checkInEnd, String roomTypeCode, String ratePlanCode ) {
		this.checkInStart = checkInStart;
		this.checkInEnd = checkInEnd;
		this.roomTypeCode = roomTypeCode;
		this.ratePlanCode = ratePlanCode;
	}

	/**
	 * @return the checkInStart
	 */
	public LocalDate getCheckInStart() {
		return checkInStart;
	}

	/**
	 * @return the roomTypeCode
	 */
	public String getRoomTypeCode() {
		return roomTypeCode;
	}

	/**
	 * @return the ratePlanCode
	 */
	public String getRatePlanCode() {
		return ratePlanCode;
	}

	/**
	 * @return the checkInEnd
	 */
	public LocalDate getCheckInEnd() {
		return checkInEnd;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( checkInEnd == null ) ? 0 : checkInEnd.hashCode() );
		result = prime * result + ( ( checkInStart == null ) ? 0 : checkInStart.hashCode() );
		result = prime * result + ( ( ratePlanCode == null ) ? 0 : ratePlanCode.hashCode() );
		result = prime * result + ( ( roomTypeCode == null ) ? 0 : roomTypeCode.hashCode() );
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
		DailySpanKey other = (DailySpanKey)obj;
		if ( checkInEnd == null ) {
			if ( other.checkInEnd != null ) {
				return false;
			}
		} else if ( !checkInEnd.equals( other.checkInEnd ) ) {
			return false;
		}
		if ( checkInStart == null ) {
			if ( other.checkInStart != null ) {
				return false;
			}
		} else if ( !checkInStart.equals( other.checkInStart ) ) {
			return false;
		}
		if ( ratePlanCode == null ) {
			if ( other.ratePlanCode != null ) {
				return false;
			}
		} else if ( !ratePlanCode.equals( other.ratePlanCode ) ) {
			return false;
		}
		if ( roomTypeCode == null ) {
			if ( other.roomTypeCode != null ) {
				return false;
			}
		} else if ( !roomTypeCode.equals( other.roomTypeCode ) ) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// LocalDate prints in ISO form, so a key with all fields set parses back through the
		// string constructor. A null field prints as the text "null".
		return ratePlanCode + SEPERATOR + roomTypeCode + SEPERATOR + checkInStart + SEPERATOR + checkInEnd;
	}

}
