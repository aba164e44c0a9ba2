/*
 * Stores one hotel's availability changes in compressed form. The constructor groups per-check-in
 * changes by room type, rate plan and length of stay, and keeps one pattern per group covering the
 * days from the earliest to the latest changed check-in. getAvailabilityChanges expands those
 * patterns back into per-date entries. changeDateTime is kept as a LongTimeStamp string, which the
 * DAO queries compare against a formatted bound. The constructor does not set it, and the column
 * is declared non-null, so callers must set it before the entity is persisted.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.domain;

import com.quasavex.dswitch.ari.model.DateSpan;
import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChangePattern;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilitySpanKey;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

@Entity
@Table(name = "availability_change")
public class AvailabilityChangeLog {

	@Id
	@GeneratedValue
	private Long id;

	@Column(name = "change_datetime", nullable = false)
	private String changeDateTime;

	@Column(name = "hotel_code", nullable = false, length = 128)
	private String hotelCode;

	/**
	 * Each key's checkInStart marks day 0 of its pattern, and the Hibernate user type named here
	 * maps the whole map into the single changes column using the given key and value classes. The
	 * empty-map initializer means entities built with the no-arg constructor, as the raw-SQL DAO
	 * methods do, have an empty map rather than null.
	 */
	@Column(name = "changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = { @Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilitySpanKey"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChangePattern") })
	private Map<AvailabilitySpanKey, AvailabilityChangePattern> changes = Maps.newHashMap();

	public AvailabilityChangeLog() {
	}

	/**
	 * With stripNoneChanged, None entries neither create nor widen a group. An empty input, or one
	 * holding only None while stripping, leaves changes empty.
	 */
	public AvailabilityChangeLog(String hotelCode, Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges, boolean stripNoneChanged) {

		// First pass: the group key leaves start and end null, so every check-in date with the
		// same room type, rate plan and los collects under one key.
		final SetMultimap<AvailabilitySpanKey, LocalDate> groupMap = HashMultimap.create();
		for (Map.Entry<AvailabilityRoomCategory, AvailabilityChange> entry : availabilityChanges.entrySet()) {
			final AvailabilityRoomCategory availabilityRoomCategory = entry.getKey();
			final AvailabilityChange availabilityKey = entry.getValue();
			if (stripNoneChanged) {
				if (AvailabilityChange.None.equals(availabilityKey)) {
					continue;
				}
			}
			final AvailabilitySpanKey groupKey = new AvailabilitySpanKey(null, null, availabilityRoomCategory.getRoomTypeCode(), availabilityRoomCategory.getRatePlanCode(),
					availabilityRoomCategory.getLos());
			groupMap.put(groupKey, availabilityRoomCategory.getCheckIn());
		}

		// Second pass: for each group the pattern runs over the dates of the span from the
		// earliest to the latest check-in, looking each date up in the input map. For example,
		// changes on the 3rd and 5th give a pattern in which the 4th is None unless the input
		// holds its own entry for it.
		for (AvailabilitySpanKey groupKey : groupMap.keySet()) {
			Set<LocalDate> days = groupMap.get(groupKey);
			LocalDate start = Collections.min(days);
			LocalDate end = Collections.max(days);
			List<AvailabilityChange> changeList = Lists.newArrayList();
			for (LocalDate date : new DateSpan(start, end)) {
				AvailabilityRoomCategory key = new AvailabilityRoomCategory(date, groupKey.getLos(), groupKey.getRoomTypeCode(), groupKey.getRatePlanCode());
				AvailabilityChange availabilityChange = availabilityChanges.get(key);
				changeList.add(availabilityChange == null ? AvailabilityChange.None : availabilityChange);
			}
			// The stored key carries the real start and end, so getAvailabilityChanges can rebuild
			// each date as start plus offset.
			AvailabilitySpanKey availabilitySpanKey = new AvailabilitySpanKey(start, end, groupKey.getRoomTypeCode(), groupKey.getRatePlanCode(), groupKey.getLos());
			changes.put(availabilitySpanKey, new AvailabilityChangePattern(changeList));
		}

		this.hotelCode = hotelCode;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getHotelCode() {
		return hotelCode;
	}

	public void setHotelCode(String hotelCode) {
		this.hotelCode = hotelCode;
	}

	public Map<AvailabilitySpanKey, AvailabilityChangePattern> getChanges() {
		return changes;
	}

	public void setChanges(Map<AvailabilitySpanKey, AvailabilityChangePattern> changes) {
		this.changes = changes;
	}

	/**
	 * Turns the stored LongTimeStamp string back into a DateTime; findChanges in the cache service
	 * uses it to compare each log against its hotel's since time.
	 */
	public DateTime getChangeDateTimeAsMachineDateTime() {
		Long dateTime = LongTimeStamp.parse(changeDateTime);
		return new DateTime(dateTime);
	}

	/**
	 * Writes the millisecond value through LongTimeStamp.format, the same formatting the DAO
	 * applies to its since bounds, so stored values and query bounds share one representation.
	 */
	public void setChangeDateTimeWithMachineDateTime(DateTime sinceDateTime) {
		changeDateTime = LongTimeStamp.format(sinceDateTime.getMillis());
	}

	public String getChangeDateTime() {
		return changeDateTime;
	}

	public void setChangeDateTime(String changeDateTime) {
		this.changeDateTime = changeDateTime;
	}

	/**
	 * Reverses the constructor: entry i of a pattern belongs to check-in checkInStart plus i days,
	 * so a pattern starting on the 3rd with three entries yields the 3rd, 4th and 5th. None
	 * entries, including padding, are kept, and the linked map keeps the iteration order of
	 * changes.
	 */
	public Map<AvailabilityRoomCategory, AvailabilityChange> getAvailabilityChanges() {
		final Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges = Maps.newLinkedHashMap();
		for (Map.Entry<AvailabilitySpanKey, AvailabilityChangePattern> entry : changes.entrySet()) {
			AvailabilitySpanKey availabilitySpanKey = entry.getKey();
			List<AvailabilityChange> changeList = entry.getValue().getAvailabilityChanges();
			LocalDate checkInStart = availabilitySpanKey.getCheckInStart();
			for (int i = 0; i < changeList.size(); i++) {
				AvailabilityRoomCategory key = new AvailabilityRoomCategory(checkInStart.plusDays(i), availabilitySpanKey.getLos(), availabilitySpanKey.getRoomTypeCode(),
						availabilitySpanKey.getRatePlanCode());
				availabilityChanges.put(key, changeList.get(i));
			}
		}

		return availabilityChanges;
	}
}
