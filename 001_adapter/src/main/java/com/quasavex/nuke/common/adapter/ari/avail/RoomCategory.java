/*
 * Identifies a room category by room type code and rate plan code and gives it the text form
 * "ratePlan|roomType". The String constructor reads that form back, and the other key types start
 * their own text with it.
 */
package com.quasavex.nuke.common.adapter.ari.avail;

import java.io.Serializable;

public class RoomCategory implements Serializable{

	private static final long serialVersionUID = -9093877516220733298L;

	private String roomTypeCode;

	private String ratePlanCode;

	/**
	 * The arguments are room type first and rate plan second, the reverse of the text order.
	 */
	public RoomCategory(String roomTypeCode, String ratePlanCode) {
		this.roomTypeCode = roomTypeCode;
		this.ratePlanCode = ratePlanCode;
	}

	public RoomCategory(String data) {
		// Parts past the second are ignored, so an AvailabilityRoomCategory or LosRoomCategory
		// string also yields its leading category. "RP|" splits to one part and throws
		// ArrayIndexOutOfBoundsException.
		String []parts = data.split("\\|");
		this.ratePlanCode = parts[0] ;
		this.roomTypeCode = parts[1];
	}
	
	@Override
	public String toString() {
		// Null codes print as "null" and read back as the string "null", not as null.
		return ratePlanCode + "|" +	roomTypeCode;
	}

	public String getRoomTypeCode() {
		return roomTypeCode;
	}

	public String getRatePlanCode() {
		return ratePlanCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((ratePlanCode == null) ? 0 : ratePlanCode.hashCode());
		result = prime * result
				+ ((roomTypeCode == null) ? 0 : roomTypeCode.hashCode());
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
		RoomCategory other = (RoomCategory) obj;
		if (ratePlanCode == null) {
			if (other.ratePlanCode != null)
				return false;
		} else if (!ratePlanCode.equals(other.ratePlanCode))
			return false;
		if (roomTypeCode == null) {
			if (other.roomTypeCode != null)
				return false;
		} else if (!roomTypeCode.equals(other.roomTypeCode))
			return false;
		return true;
	}
	
	
}
