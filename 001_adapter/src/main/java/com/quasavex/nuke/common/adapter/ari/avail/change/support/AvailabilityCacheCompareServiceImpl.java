/*
 * Compares incoming room-category values for a hotel against its cached values, updates the cache
 * and logs what changed. For each incoming key it finds the cache for that stay span, creating an
 * empty one when none was loaded. It classifies the difference through the private compare and
 * writes back a merged value that keeps the old rates or allotment where the new value leaves them
 * out. Every cache in the map, loaded or created, is then stored in one storeCache call. The
 * classified changes go to AvailabilityChangeLogService.save with stripNoneChanged set to true,
 * and its result is returned.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.support;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.adapter.ari.avail.cache.service.AvailabilityCacheService;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogService;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service("availabilityCacheCompareService")
public class AvailabilityCacheCompareServiceImpl implements AvailabilityCacheCompareService {

	private AvailabilityChangeLogService availabilityChangeLogService;
	private AvailabilityCacheService availabilityCacheService;

	@Override
	public List<AvailabilityChangeLog> compare(String hotelCode, Map<AvailabilityRoomCategory, RoomCategoryValue> newRoomCategoryValues, String updateType) {

		if (newRoomCategoryValues.isEmpty()) {
			return Lists.newArrayList();
		}

		// The incoming keys drive the whole loop. An empty map has already returned above, so in
		// that case no cache is loaded and no log is saved.
		Set<AvailabilityRoomCategory> availabilityRoomCategories = newRoomCategoryValues.keySet();

		// Only the check-in dates are collected, as a set, so one cache load serves the whole
		// call. The loaded map is then looked up by each key's full StaySpan.
		Set<LocalDate> days = Sets.newHashSet();
		for (AvailabilityRoomCategory availabilityRoomCategory : availabilityRoomCategories) {
			days.add(availabilityRoomCategory.getCheckIn());
		}

		Map<StaySpan, AvailabilityCache> availabilityCaches = availabilityCacheService.load(hotelCode, days);

		Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges = Maps.newHashMap();
		for (AvailabilityRoomCategory availabilityRoomCategory : availabilityRoomCategories) {

			// room category
			RoomCategory roomCategory = availabilityRoomCategory.getRoomCategory();

			// stay span
			StaySpan staySpan = availabilityRoomCategory.getStaySpan();

			AvailabilityCache availabilityCache = availabilityCaches.get(staySpan);
			// A stay span with no cache gets a new one with the hotel, check-in and length of stay
			// filled in. Putting it in the map means the later storeCache call saves it too.
			if (availabilityCache == null) {
				availabilityCache = new AvailabilityCache();
				availabilityCache.setCheckIn(staySpan.getCheckIn());
				availabilityCache.setHotelCode(hotelCode);
				availabilityCache.setLos(staySpan.getLos());

				availabilityCaches.put(staySpan, availabilityCache);
			}

			// compare
			RoomCategoryValue oldRoomCategoryValue = availabilityCache.getAvailabilities().get(roomCategory);
			RoomCategoryValue newRoomCategoryValue = newRoomCategoryValues.get(availabilityRoomCategory);
			AvailabilityChange availabilityChange = compare(oldRoomCategoryValue, newRoomCategoryValue, updateType);

			// completion
			ListMultimap<Integer, Rate> occupancyRates = newRoomCategoryValue.getOccupancyRates();
			Integer allotment = newRoomCategoryValue.getAllotment();
			// When an old value exists, null or empty new rates and a null new allotment fall back
			// to the old ones. Example: old allotment 5 with rates R, new allotment 3 with no
			// rates, stores allotment 3 with rates R.
			if (oldRoomCategoryValue != null) {
				if (occupancyRates == null || occupancyRates.isEmpty()) {
					occupancyRates = oldRoomCategoryValue.getOccupancyRates();
				}
				if (allotment == null) {
					allotment = oldRoomCategoryValue.getAllotment();
				}
			}
			availabilityCache.getAvailabilities().put(roomCategory, new RoomCategoryValue(allotment, occupancyRates));

			// store availability change
			availabilityChanges.put(availabilityRoomCategory, availabilityChange);
		}

		// store cache
		availabilityCacheService.storeCache(availabilityCaches.values());

		// append changes
		List<AvailabilityChangeLog> logs = availabilityChangeLogService.save(hotelCode, availabilityChanges, true);

		return logs;
	}

	/**
	 * Classifies the change for one room category. With no cached value the result is All,
	 * whatever the update type. Otherwise Rate is added when the new rates are non-empty and
	 * differ from the old ones, and Inventory is added when the new allotment is non-null and
	 * differs. The update type then adjusts the result. Example: old allotment 5, new allotment 3,
	 * empty new rates gives Inventory under "Change" and None under "Ignore".
	 */
	private AvailabilityChange compare(RoomCategoryValue oldAvailabilityCategoryValue, RoomCategoryValue newAvailabilityCategoryValue, String updateType) {

		// 缓存不存在
		if (oldAvailabilityCategoryValue == null) {
			
				return AvailabilityChange.All;
		}

		AvailabilityChange availabilityChange = AvailabilityChange.None;

		if( !newAvailabilityCategoryValue.getOccupancyRates().isEmpty() && ! ObjectUtils.equals(oldAvailabilityCategoryValue.getOccupancyRates(), newAvailabilityCategoryValue.getOccupancyRates())){
			availabilityChange = availabilityChange.plus(AvailabilityChange.Rate);
		}
		
		if (newAvailabilityCategoryValue.getAllotment() != null && !ObjectUtils.equals(oldAvailabilityCategoryValue.getAllotment(), newAvailabilityCategoryValue.getAllotment())) {
			availabilityChange = availabilityChange.plus(AvailabilityChange.Inventory);
		}
		

		// 根据预定用途需求(粗分)
		if (StringUtils.equals("All", updateType)) {
			// "All" adds All on top of whatever was detected.
			availabilityChange = availabilityChange.plus(AvailabilityChange.All);
		} else if (StringUtils.equals("Change", updateType)) {
		} else if (StringUtils.equals("Ignore", updateType)) {
			// "Ignore" discards any detected change, so this category passes only None on to the
			// log save.
			availabilityChange = AvailabilityChange.None;
		}else if(StringUtils.equals("RateChangeInventoryAll", updateType)) {
			// "RateChangeInventoryAll" always adds Inventory, even when the allotment is
			// unchanged, so a rate-only change yields Rate plus Inventory. "Change" and any other
			// update type keep the detected result unchanged.
			availabilityChange = availabilityChange.plus(AvailabilityChange.Inventory);
		}

		return availabilityChange;
	}

	public void setAvailabilityChangeLogService(AvailabilityChangeLogService availabilityChangeLogService) {
		this.availabilityChangeLogService = availabilityChangeLogService;
	}

	public void setAvailabilityCacheService(AvailabilityCacheService availabilityCacheService) {
		this.availabilityCacheService = availabilityCacheService;
	}

}
