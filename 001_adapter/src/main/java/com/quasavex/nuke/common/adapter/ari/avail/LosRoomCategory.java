/*
 * Keys a RoomCategory by los alone, with no check-in date. toString writes "ratePlan|roomType|los"
 * through RoomCategory.toString, and the String constructor reads that back. The class is
 * Serializable, and so is its RoomCategory field.
 */
package com.quasavex.nuke.common.adapter.ari.avail;

import java.io.Serializable;

public class LosRoomCategory implements Serializable{

	private static final long serialVersionUID = 7841656169880938246L;

	private RoomCategory roomCategory;

	private Integer los;
	
	public LosRoomCategory(RoomCategory roomCategory, Integer los) {
		this.roomCategory = roomCategory;
		this.los = los;
	}
	
	public LosRoomCategory(String txt) {
		// Unlike AvailabilityRoomCategory, the field count is not checked. Fewer than three parts
		// throws ArrayIndexOutOfBoundsException, and extra parts are ignored.
		String []parts =txt.split("\\|");
		this.roomCategory = new RoomCategory(parts[1], parts[0]);
		this.los = Integer.valueOf(parts[2]);
	}
	

	public RoomCategory getRoomCategory() {
		return roomCategory;
	}

	public Integer getLos() {
		return los;
	}

	
	@Override
	public String toString() {
		// A null los prints as "null", which Integer.valueOf cannot read back.
		return roomCategory + "|" + los;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((los == null) ? 0 : los.hashCode());
		result = prime * result
				+ ((roomCategory == null) ? 0 : roomCategory.hashCode());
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
		LosRoomCategory other = (LosRoomCategory) obj;
		if (los == null) {
			if (other.los != null)
				return false;
		} else if (!los.equals(other.los))
			return false;
		if (roomCategory == null) {
			if (other.roomCategory != null)
				return false;
		} else if (!roomCategory.equals(other.roomCategory))
			return false;
		return true;
	}
	
	
	
}
