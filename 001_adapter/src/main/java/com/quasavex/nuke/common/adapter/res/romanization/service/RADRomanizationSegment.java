/*
 * Lists the RAD reservation parts whose text is romanized. For each constant, extractSource copies
 * the non-null strings of its part into a flat map under path-like keys, and applyRomanized reads
 * a map with the same keys and writes each value back after illegal symbols are stripped. The two
 * methods of a constant must use identical keys; list items are keyed by position, so the third
 * additional request is "additional.requests[2]".
 */
package com.quasavex.nuke.common.adapter.res.romanization.service;

import com.quasavex.dswitch.rad.model.Guest;
import com.quasavex.dswitch.rad.model.Hotel;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.RoomStay;
import com.quasavex.nuke.common.adapter.res.utils.RomanizationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public enum RADRomanizationSegment {
	Customer {
		@Override
		public void extractSource(Reservation res, Map<String, String> mapping) {
			Guest customer = res.getCustomer();
			if (customer == null) {
				return;
			}
			set(mapping, "customer.given.name", customer.getGivenName());
			set(mapping, "customer.surname", customer.getSurname());
			set(mapping, "customer.address", customer.getProperty("address"));
			set(mapping, "customer.city", customer.getProperty("city"));
			set(mapping, "customer.zip", customer.getProperty("zip"));
		}

		@Override
		public void applyRomanized(Reservation res, Map<String, String> rom) {
			Guest customer = res.getCustomer();
			if (customer == null) {
				return;
			}
			// A key missing from the romanized map makes removeIllegalChar return null, so the
			// name is overwritten with null, whereas the address fields below are left alone.
			customer.setGivenName(removeIllegalChar(rom, "customer.given.name"));
			customer.setSurname(removeIllegalChar(rom, "customer.surname"));
			Properties map = new Properties();
			set(map, "address", removeIllegalChar(rom, "customer.address"));
			set(map, "city", removeIllegalChar(rom, "customer.city"));
			set(map, "zip", removeIllegalChar(rom, "customer.zip"));

			// Existing customer properties are merged, keeping keys not listed here; a fresh
			// Properties is attached only when none exists.
			if (customer.getProperties() == null) {
				customer.setProperties(map);
			} else {
				customer.getProperties().putAll(map);
			}
		}
	},
	Comments {
		@Override
		public void extractSource(Reservation res, Map<String, String> mapping) {
			List<String> comments = res.getComments();
			if (comments == null || comments.isEmpty()) {
				return;
			}
			for (int i = 0; i < comments.size(); i++) {
				set(mapping, "comments[" + i + "]", comments.get(i));
			}
		}

		@Override
		public void applyRomanized(Reservation res, Map<String, String> rom) {
			List<String> comments = res.getComments();
			if (comments == null || comments.isEmpty()) {
				return;
			}

			// The rebuilt list has one entry per original comment; an index absent from the
			// romanized map becomes a null entry.
			List<String> newComments = new ArrayList<String>();
			for (int i = 0; i < comments.size(); i++) {
				newComments.add(removeIllegalChar(rom, "comments[" + i + "]"));
			}
			res.setComments(newComments);
		}
	},
	AdditionalRequests {
		@Override
		public void extractSource(Reservation res, Map<String, String> mapping) {
			List<String> reqList = res.getAdditionalRequests();
			if (reqList == null || reqList.isEmpty()) {
				return;
			}
			for (int i = 0; i < reqList.size(); i++) {
				set(mapping, "additional.requests[" + i + "]", reqList.get(i));
			}
		}

		@Override
		public void applyRomanized(Reservation res, Map<String, String> rom) {
			List<String> reqList = res.getAdditionalRequests();
			if (reqList == null || reqList.isEmpty()) {
				return;
			}

			// Same rebuild as for comments: positions are kept, and missing keys become null
			// entries.
			List<String> newList = new ArrayList<String>();
			for (int i = 0; i < reqList.size(); i++) {
				newList.add(removeIllegalChar(rom, "additional.requests[" + i + "]"));
			}
			res.setAdditionalRequests(newList);
		}
	},
	RoomStaySegments {
		@Override
		public void extractSource(Reservation res, Map<String, String> mapping) {
			Hotel hotel = res.getHotel();
			if (hotel == null) {
				return;
			}
			List<RoomStay> roomStays = hotel.getRoomStays();
			if (roomStays == null || roomStays.isEmpty()) {
				return;
			}

			// Each room stay contributes up to three keys, e.g. the second stay's comment goes
			// under "room.stay.comments[1]".
			for (int i = 0; i < roomStays.size(); i++) {
				RoomStay roomStay = roomStays.get(i);
				// room stay comments
				set(mapping, "room.stay.comments[" + i + "]", roomStay.getProperty("room.stay.comment"));
				// room stay guests
				set(mapping, "room.stay.guests[" + i + "].givenname", roomStay.getProperty("guest.givenname"));
				set(mapping, "room.stay.guests[" + i + "].surname", roomStay.getProperty("guest.surname"));
			}
		}

		@Override
		public void applyRomanized(Reservation res, Map<String, String> rom) {
			Hotel hotel = res.getHotel();
			if (hotel == null) {
				return;
			}
			List<RoomStay> roomStays = hotel.getRoomStays();
			if (roomStays == null || roomStays.isEmpty()) {
				return;
			}
			for (int i = 0; i < roomStays.size(); i++) {
				Properties map = new Properties();
				// room stay comments
				set(map, "room.stay.comment", removeIllegalChar(rom, "room.stay.comments[" + i + "]"));
				// room stay guests
				set(map, "guest.givenname", removeIllegalChar(rom, "room.stay.guests[" + i + "].givenname"));
				set(map, "guest.surname", removeIllegalChar(rom, "room.stay.guests[" + i + "].surname"));

				RoomStay roomStay = roomStays.get(i);
				// Romanized values are written only to room stays that already have properties;
				// for a stay without them they are dropped.
				if (roomStay.getProperties() != null) {
					roomStay.getProperties().putAll(map);
				}
			}
		}
	};

	public abstract void extractSource(Reservation res, Map<String, String> mapping);

	public abstract void applyRomanized(Reservation res, Map<String, String> rom);

	/**
	 * Null and empty strings come back unchanged; only non-empty text goes through
	 * RomanizationUtil.
	 */
	private static String removeIllegalChar(Map<String, String> map, String key) {
		String str = map.get(key);
		if (str == null || str.length() == 0) {
			return str;
		}
		return RomanizationUtil.removeIllegalSymbol(str);
	}

	/**
	 * Null values are skipped because Properties, being a Hashtable, rejects null with
	 * NullPointerException.
	 */
	private static void set(Properties map, String key, String value) {
		if (value == null) {
			return;
		}
		map.put(key, value);
	}

	/**
	 * Skipping nulls keeps absent fields out of the map, so callers see only keys that carry text.
	 */
	private static void set(Map<String, String> map, String key, String value) {
		if (value == null) {
			return;
		}
		map.put(key, value);
	}
}
