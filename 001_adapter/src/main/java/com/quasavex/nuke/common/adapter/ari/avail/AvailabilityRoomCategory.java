/*
 * Pairs a RoomCategory (rate plan and room type) with a StaySpan (check-in date and los) and gives
 * it a pipe-delimited text form. toString writes "ratePlan|roomType|checkIn|los", and the String
 * constructor reads the same field order back. Equality and hashing come from both parts, so
 * instances can serve as map keys.
 */
package com.quasavex.nuke.common.adapter.ari.avail;

import org.joda.time.LocalDate;

public class AvailabilityRoomCategory {
	private RoomCategory roomCategory;
	private StaySpan staySpan;
	
	public AvailabilityRoomCategory(String value) {
		// The text must split into exactly four fields. String.split drops trailing empty fields,
		// so a text ending in "|" yields too few values and is rejected.
		String []values = value.split("\\|");
		if(values.length != 4){
			throw new IllegalArgumentException("Invalid AvailabilityRoomCategory ["+ value+"]");
		}
		// Field 0 is the rate plan and field 1 the room type, while RoomCategory takes room type
		// first, so the indexes are swapped on purpose.
		this.roomCategory = new RoomCategory(values[1], values[0]);
		// An unparsable date makes LocalDate throw IllegalArgumentException, and a non-numeric los
		// makes parseInt throw NumberFormatException.
		this.staySpan = new StaySpan(new LocalDate(values[2]), Integer.parseInt(values[3]));
	}
	
	public AvailabilityRoomCategory(RoomCategory roomCategory, StaySpan staySpan) {
		this.roomCategory = roomCategory;
		this.staySpan = staySpan;
	}
	
	/**
	 * Room type comes before rate plan here, which is the reverse of the text form.
	 */
	public AvailabilityRoomCategory(LocalDate checkIn, int los , String roomTypeCode, String ratePlanCode) {
		this.roomCategory = new RoomCategory(roomTypeCode, ratePlanCode);
		this.staySpan = new StaySpan(checkIn, los);
	}
	
	public RoomCategory getRoomCategory() {
		return roomCategory;
	}
	
	public StaySpan getStaySpan() {
		return staySpan;
	}
	
	public LocalDate getCheckIn() {
		return staySpan.getCheckIn();
	}
	
	public String getRoomTypeCode() {
		return roomCategory.getRoomTypeCode();
	}
	
	public String getRatePlanCode() {
		return roomCategory.getRatePlanCode();
	}
	
	public int getLos() {
		return staySpan.getLos();
	}

	@Override
	public String toString() {
		// LocalDate prints in ISO form, which LocalDate(String) accepts, so this output parses
		// back into an equal object.
		StringBuilder sb = new StringBuilder();
		sb.append(roomCategory.getRatePlanCode()).append("|");
		sb.append(roomCategory.getRoomTypeCode()).append("|");
		sb.append(staySpan.getCheckIn()).append("|");
		sb.append(staySpan.getLos());
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((roomCategory == null) ? 0 : roomCategory.hashCode());
		result = prime * result
				+ ((staySpan == null) ? 0 : staySpan.hashCode());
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
		AvailabilityRoomCategory other = (AvailabilityRoomCategory) obj;
		if (roomCategory == null) {
			if (other.roomCategory != null)
				return false;
		} else if (!roomCategory.equals(other.roomCategory))
			return false;
		if (staySpan == null) {
			if (other.staySpan != null)
				return false;
		} else if (!staySpan.equals(other.staySpan))
			return false;
		return true;
	}
}
