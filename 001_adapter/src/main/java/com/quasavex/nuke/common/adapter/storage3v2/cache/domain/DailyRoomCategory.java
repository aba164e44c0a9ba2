/*
 * Pairs a room category with a stay date so the pair can serve as a map key, as in
 * DailyRateChangeCompareHelper. equals and hashCode cover both fields and treat null safely.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.domain;

import org.joda.time.LocalDate;

/**
 * A room category on one day; the storage3v2 twin of
 * {@link com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory}.
 */
public class DailyRoomCategory {

	private RoomCategory roomCategory;

	private LocalDate date;

	public DailyRoomCategory(RoomCategory roomCategory, LocalDate date) {
		this.roomCategory = roomCategory;
		this.date = date;
	}

	/**
	 * Builds the RoomCategory from the two codes; note that the date comes first here but last in
	 * the other constructor.
	 */
	public DailyRoomCategory(LocalDate date, String roomTypeCode, String ratePlanCode) {
		this(new RoomCategory(roomTypeCode, ratePlanCode), date);
	}

	public RoomCategory getRoomCategory() {
		return roomCategory;
	}

	public LocalDate getDate() {
		return date;
	}

	/**
	 * Both code getters delegate to the room category and throw NullPointerException if it is
	 * null.
	 */
	public String getRoomTypeCode() {
		return roomCategory.getRoomTypeCode();
	}

	public String getRatePlanCode() {
		return roomCategory.getRatePlanCode();
	}

	@Override
	public String toString() {
		return roomCategory + "|" + date;
	}

	/**
	 * Uses both fields, so the same category on two dates gives two distinct map keys.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((roomCategory == null) ? 0 : roomCategory.hashCode());
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DailyRoomCategory other = (DailyRoomCategory) obj;
		return (roomCategory == null ? other.roomCategory == null : roomCategory.equals(other.roomCategory))
				&& (date == null ? other.date == null : date.equals(other.date));
	}
}
