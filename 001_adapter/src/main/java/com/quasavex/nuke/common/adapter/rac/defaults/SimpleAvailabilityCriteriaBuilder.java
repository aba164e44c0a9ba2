/*
 * Turns a reservation's room stays into availability queries for its hotel. Stays are first
 * grouped by date span and guest count, and room counts are summed per room type and rate plan
 * within each group. Each group then yields one AvailabilityCriteria per distinct summed room
 * count. The criteria carry no room type or rate plan, and all of them share one
 * HotelSearchCriteria that holds the hotel code.
 */
package com.quasavex.nuke.common.adapter.rac.defaults;

import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.HotelSearchCriteria;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.rac.AvailabilityCriteriaBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleAvailabilityCriteriaBuilder implements AvailabilityCriteriaBuilder {

	/**
	 * The reservation needs a hotel with a non-null room stay list. No room stays gives an empty
	 * list, and output order follows HashMap iteration rather than stay order.
	 */
	@Override
	public List<AvailabilityCriteria> build(Reservation reservation) {
		// room counts per (date span, guest count), summed per room type and rate plan
		Map<CriteriaGroupKey, Map<Category, Integer>> datas = Maps.newHashMap();
		for (RoomStay roomStay : reservation.getHotel().getRoomStays()) {
			// Stays join one group only when DateSpan and GuestCount equals both report a match;
			// otherwise each stay forms a group of its own.
			CriteriaGroupKey key = new CriteriaGroupKey(roomStay.getDateSpan(), roomStay.getGuestCount());
			Map<Category, Integer> roomCounts = datas.get(key);
			if (roomCounts == null) {
				roomCounts = Maps.newHashMap();
				datas.put(key, roomCounts);
			}
			Category category = new Category(roomStay.getRoomTypeCode(), roomStay.getRatePlanCode());
			Integer roomCount = roomCounts.get(category);
			// The first stay of a category starts its sum and later ones add to it: two stays of
			// the same type and plan with 1 and 2 rooms give 3.
			if (roomCount == null) {
				roomCount = roomStay.getRoomCount();
			} else {
				roomCount += roomStay.getRoomCount();
			}
			roomCounts.put(category, roomCount);
		}

		HotelSearchCriteria hotelSearchCriteria = new HotelSearchCriteria();
		hotelSearchCriteria.setUniqueHotelCode(reservation.getHotel().getCode());
		
		List<AvailabilityCriteria> criterias = Lists.newArrayList();
		for (Iterator<Map.Entry<CriteriaGroupKey, Map<Category, Integer>>> it = datas.entrySet().iterator(); it.hasNext();) {
			Map.Entry<CriteriaGroupKey, Map<Category, Integer>> entry = it.next();
			CriteriaGroupKey key = entry.getKey();
			// Only distinct counts are kept. A group whose categories sum to 2, 2 and 1 rooms
			// yields two criteria, for 2 and for 1 rooms, so categories with equal counts collapse
			// into one query.
			for (Integer roomCount : Sets.newHashSet(entry.getValue().values())) {
				AvailabilityCriteria criteria = new AvailabilityCriteria();
				criteria.setGuestCount(key.getGuestCount());
				criteria.setRoomCount(roomCount);
				criteria.setStayDateSpan(key.getDateSpan());
				// Every criterion points at this same HotelSearchCriteria instance, so a change
				// made through one is seen by all.
				criteria.setCriteria(hotelSearchCriteria);
				criterias.add(criteria);
			}
		}
		return criterias;
	}

	/**
	 * Group key whose equals and hashCode delegate to DateSpan and GuestCount, with two null
	 * fields counted as equal. Grouping is only as fine as those types' equality.
	 */
	protected static class CriteriaGroupKey {
		private final DateSpan dateSpan;
		private final GuestCount guestCount;
		private CriteriaGroupKey(DateSpan dateSpan, GuestCount guestCount) {
			this.dateSpan = dateSpan;
			this.guestCount = guestCount;
		}
		public DateSpan getDateSpan() {
			return dateSpan;
		}
		public GuestCount getGuestCount() {
			return guestCount;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((dateSpan == null) ? 0 : dateSpan.hashCode());
			result = prime * result
					+ ((guestCount == null) ? 0 : guestCount.hashCode());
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
			CriteriaGroupKey other = (CriteriaGroupKey) obj;
			if (dateSpan == null) {
				if (other.dateSpan != null)
					return false;
			} else if (!dateSpan.equals(other.dateSpan))
				return false;
			if (guestCount == null) {
				if (other.guestCount != null)
					return false;
			} else if (!guestCount.equals(other.guestCount))
				return false;
			return true;
		}
	}

	/**
	 * Room type and rate plan pair used as the key of the summed room counts within one group.
	 * Null codes are allowed and match each other.
	 */
	protected static class Category {
		private final String roomTypeCode;
		private final String ratePlanCode;
		
		private Category(String roomTypeCode, String ratePlanCode) {
			this.roomTypeCode = roomTypeCode;
			this.ratePlanCode = ratePlanCode;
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
			Category other = (Category) obj;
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
}
