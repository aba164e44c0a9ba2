/*
 * Detects, for each date and room category, how incoming storage data differs from the cached
 * per-date state, and records every difference in the cache. compare(Map) walks the stored
 * entries, gets or creates the DailyCache for each date, and asks compare(old, new, category) for
 * restriction differences. It then checks the room count on its own and copies new values into the
 * cache. Both steps append to the shared availLogs list. The results are collected in the helper's
 * own fields, so one helper instance serves a single comparison run.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.comparator;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.storage3v2.DailyLog;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RestrictionsPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class AvailStatusChangeCompareHelper {
	
	/**
	 * Stamped onto every created cache and log entry.
	 */
	protected String hotelCode;
	protected Map<DailyRoomCategory, StorageDaily> storageDailyMap;
	/**
	 * These three collections are handed to the result as they are, not copied, so a second
	 * compare call on the same helper adds to the earlier output.
	 */
	protected Map<DailyRoomCategory, DailyChange> dailyChanges = Maps.newHashMap();
	protected Set<DailyCache> changedCaches = Sets.newHashSet();
	protected List<DailyLog> availLogs = Lists.newArrayList();
	/**
	 * Clock source for advance-day checks; it can be replaced through setDateGenerator so that
	 * "today" can be fixed.
	 */
	protected DateGenerator dateGenerator = new DateGenerator();

	public AvailStatusChangeCompareHelper(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap) {
		this.hotelCode = hotelCode;
		// Copies the map, so later changes to the caller's map do not alter what compare iterates.
		this.storageDailyMap = Maps.newHashMap(storageDailyMap);
	}

	/**
	 * Mutates the given dailyCacheMap: it adds a cache for any missing date and updates the
	 * restrictions and inventory held in existing caches. A cache enters changedCaches only if at
	 * least one of its categories changed.
	 */
	public DailyChangeCompareResult compare(Map<LocalDate, DailyCache> dailyCacheMap) {
		for (Map.Entry<DailyRoomCategory, StorageDaily> entry : storageDailyMap.entrySet()) {
			
			DailyRoomCategory dailyRoomCategory = entry.getKey();
			LocalDate date = dailyRoomCategory.getDate();
			RoomCategory roomCategory = dailyRoomCategory.getRoomCategory();
			StorageDaily storageDaily = entry.getValue();

			DailyCache dailyCache = dailyCacheMap.get(date);
			// A date not yet cached gets an empty cache that is registered in the caller's map, so
			// every change has a cache to land in.
			if (dailyCache == null) {
				dailyCache = new DailyCache();
				dailyCache.setHotelCode(hotelCode);
				dailyCache.setDate(date);
				dailyCacheMap.put(date, dailyCache);
			}
			
			RestrictionsPattern newRestrictionsPattern = new RestrictionsPattern(storageDaily.getRestrictions());
			Map<RoomCategory, RestrictionsPattern> restrictionsMap = dailyCache.getRestrictions(); 
			RestrictionsPattern oldRestrictionsPattern = restrictionsMap.get(roomCategory);
			// With no pattern stored yet, the comparison runs against an empty pattern, and that
			// same object is put into the map so it can be overwritten in place below.
			if(oldRestrictionsPattern == null) {
				oldRestrictionsPattern = new RestrictionsPattern();
				restrictionsMap.put(roomCategory, oldRestrictionsPattern);
			}
			DailyChange dailyChange = this.compare(oldRestrictionsPattern, newRestrictionsPattern, dailyRoomCategory);
			// The new restrictions are copied into the cached pattern only when something
			// differed, leaving the cache as the baseline for the next run.
			if (!DailyChange.None.equals(dailyChange)) {
				oldRestrictionsPattern.setRestrictions(newRestrictionsPattern.getRestrictions());
			}

			Map<RoomCategory, Integer> inventories = dailyCache.getInventories();
			Integer oldRoomCount = inventories.get(roomCategory);
			Integer newRoomCount = storageDaily.getRoomCount();
			// A null new count is treated as "no data" and never clears the cached count. A
			// non-null count against a missing old count counts as a change, logged with old value
			// null.
			if (newRoomCount != null && !ObjectUtils.equals(oldRoomCount, newRoomCount)) {
				dailyChange = dailyChange.plus(DailyChange.Inventory);
				inventories.put(roomCategory, newRoomCount);
				availLogs.add(DailyLog.logInventory(hotelCode, dailyRoomCategory, oldRoomCount, newRoomCount));
			}

			if (!DailyChange.None.equals(dailyChange)) {
				dailyChanges.put(dailyRoomCategory, dailyChange);
				changedCaches.add(dailyCache);
			}
		}

		DailyChangeCompareResult changeCompareResult = new DailyChangeCompareResult();
		changeCompareResult.setDailyLogs(availLogs);
		changeCompareResult.setChangedCaches(changedCaches);
		changeCompareResult.setDailyChanges(dailyChanges);

		return changeCompareResult;
	}
	
	/**
	 * Returns None at once when the patterns are equal, which also skips the advance-day check.
	 * Otherwise every field that differs adds one log entry. A change to close adds Inventory, and
	 * any other field change adds Restriction.
	 */
	protected DailyChange compare(RestrictionsPattern oldRestrictionsPattern, RestrictionsPattern newRestrictionsPattern, DailyRoomCategory dailyRoomCategory) {
		// 0. Case1: Equals
		if (ObjectUtils.equals(oldRestrictionsPattern, newRestrictionsPattern)) {
			return DailyChange.None;
		}
		// 1. Extract Data
		Boolean newClose = newRestrictionsPattern.getClose();
		Boolean newCloseToArrival = newRestrictionsPattern.getCloseToArrival();
		Boolean newCloseToDeparture = newRestrictionsPattern.getCloseToDeparture();
		Integer newMaxAdvanceDay = newRestrictionsPattern.getMaxAdvanceDay();
		Integer newMinAdvanceDay = newRestrictionsPattern.getMinAdvanceDay();
		Integer newMaxStayArrival = newRestrictionsPattern.getMaxStayArrival();
		Integer newMinStayArrival = newRestrictionsPattern.getMinStayArrival();
		Integer newMaxStayThrough = newRestrictionsPattern.getMaxStayThrough();
		Integer newMinStayThrough = newRestrictionsPattern.getMinStayThrough();
		
		Boolean oldClose = oldRestrictionsPattern.getClose();
		Boolean oldCloseToArrival = oldRestrictionsPattern.getCloseToArrival();
		Boolean oldCloseToDeparture = oldRestrictionsPattern.getCloseToDeparture();
		Integer oldMaxAdvanceDay = oldRestrictionsPattern.getMaxAdvanceDay();
		Integer oldMinAdvanceDay = oldRestrictionsPattern.getMinAdvanceDay();
		Integer oldMaxStayArrival = oldRestrictionsPattern.getMaxStayArrival();
		Integer oldMinStayArrival = oldRestrictionsPattern.getMinStayArrival();
		Integer oldMaxStayThrough = oldRestrictionsPattern.getMaxStayThrough();
		Integer oldMinStayThrough = oldRestrictionsPattern.getMinStayThrough();
		
		// 2. Compare
		DailyChange dailyChange = DailyChange.None;
		if (!ObjectUtils.equals(oldClose, newClose)) {
			availLogs.add(DailyLog.logClose(hotelCode, dailyRoomCategory, oldClose, newClose));
			dailyChange = dailyChange.plus(DailyChange.Inventory);
		}
		if (!ObjectUtils.equals(oldCloseToArrival, newCloseToArrival)) {
			availLogs.add(DailyLog.logCloseToArrival(hotelCode, dailyRoomCategory, oldCloseToArrival, newCloseToArrival));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		if (!ObjectUtils.equals(oldCloseToDeparture, newCloseToDeparture)) {
			availLogs.add(DailyLog.logCloseToDeparture(hotelCode, dailyRoomCategory, oldCloseToDeparture, newCloseToDeparture));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		if (!ObjectUtils.equals(newMaxStayArrival, oldMaxStayArrival)) {
			availLogs.add(DailyLog.logMaxStayArrival(hotelCode, dailyRoomCategory, oldMaxStayArrival, newMaxStayArrival));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		if (!ObjectUtils.equals(newMinStayArrival, oldMinStayArrival)) {
			availLogs.add(DailyLog.logMinStayArrival(hotelCode, dailyRoomCategory, oldMinStayArrival, newMinStayArrival));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		if (!ObjectUtils.equals(newMaxStayThrough, oldMaxStayThrough)) {
			availLogs.add(DailyLog.logMaxStayThrough(hotelCode, dailyRoomCategory, oldMaxStayThrough, newMaxStayThrough));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		if (!ObjectUtils.equals(newMinStayThrough, oldMinStayThrough)) {
			availLogs.add(DailyLog.logMinStayThrough(hotelCode, dailyRoomCategory, oldMinStayThrough, newMinStayThrough));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		if (!ObjectUtils.equals(newMaxAdvanceDay, oldMaxAdvanceDay)) {
			availLogs.add(DailyLog.logMaxAdvanceDay(hotelCode, dailyRoomCategory, oldMaxAdvanceDay, newMaxAdvanceDay));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		if(!ObjectUtils.equals(newMinAdvanceDay, oldMinAdvanceDay)) {
			availLogs.add(DailyLog.logMinAdvanceDay(hotelCode, dailyRoomCategory, oldMinAdvanceDay, newMinAdvanceDay));
			dailyChange = dailyChange.plus(DailyChange.Restriction);
		}
		
		// Beyond logging the raw limit change, this checks whether the new advance-day limits flip
		// today's sellability of this date, which is also marked as Inventory.
		LocalDate checkIn = dailyRoomCategory.getDate();
		boolean isAffectedByAdvDayChange = this.isAffectedByAdvDayChange(checkIn, oldMinAdvanceDay, oldMaxAdvanceDay, newMinAdvanceDay, newMaxAdvanceDay);
		if(isAffectedByAdvDayChange) {
			dailyChange = dailyChange.plus(DailyChange.Inventory);
			availLogs.add(DailyLog.logInventoryChangeByAdvanceDay(hotelCode, dailyRoomCategory, oldMinAdvanceDay, oldMaxAdvanceDay, newMinAdvanceDay, newMaxAdvanceDay));
		}

		return dailyChange;
	}
	
	/**
	 * Tells whether the change of the advance day limits changes the sellability of the check-in date.
	 * 
	 * @param checkIn
	 * @param oldMinAdvanceDay
	 * @param oldMaxAdvanceDay
	 * @param newMinAdvanceDay
	 * @param newMaxAdvanceDay
	 * @return true if the date is sellable under only one of the old and new limits
	 */
	protected boolean isAffectedByAdvDayChange(LocalDate checkIn, Integer oldMinAdvanceDay, Integer oldMaxAdvanceDay, Integer newMinAdvanceDay, Integer newMaxAdvanceDay) {
		// 1. 기존값과 신규값이 두가지 케이스 모두 동일할 경우
		if(ObjectUtils.equals(oldMinAdvanceDay, newMinAdvanceDay) &&
				ObjectUtils.equals(oldMaxAdvanceDay, newMaxAdvanceDay)) {
			return false;
		}
		// 2. 케이스별 판매 가능 여부 분석
		boolean isAvailableOld = this.isAvailableByAdvDay(checkIn, oldMinAdvanceDay, oldMaxAdvanceDay);
		boolean isAvailableNew = this.isAvailableByAdvDay(checkIn, newMinAdvanceDay, newMaxAdvanceDay);
		
		return isAvailableOld != isAvailableNew;
	}
	
	/**
	 * Checks the days between now and the check-in date against the advance day limits;
	 * a null or zero limit is not applied.
	 * 
	 * @param checkIn
	 * @param minAdvanceDay
	 * @param maxAdvanceDay
	 * @return true if the check-in date is sellable
	 */
	protected boolean isAvailableByAdvDay(LocalDate checkIn, Integer minAdvanceDay, Integer maxAdvanceDay) {
		
		// Negative when the check-in date is already past.
		int advDay = Days.daysBetween(now(), checkIn).getDays();
		if(minAdvanceDay != null &&
				minAdvanceDay != 0) {
			// The sale needs strictly more than minAdvanceDay days ahead. For example, with min 2
			// a date 2 days away gives 2 < 3, so it is unsellable, while a date 3 days away is
			// sellable.
			if(advDay < minAdvanceDay+1) {
				return false;
			}
		}
		if(maxAdvanceDay != null &&
				maxAdvanceDay != 0) {
			// The sale needs strictly fewer than maxAdvanceDay days ahead. For example, with max 5
			// a date 5 days away gives 5 > 4, so it is unsellable, while 4 days away passes.
			if(advDay > maxAdvanceDay-1) {
				return false;
			}
		}
		return true;
	}
	
	protected LocalDate now() {
		return dateGenerator.getNow();
	}
	
	public void setDateGenerator(DateGenerator dateGenerator) {
		this.dateGenerator = dateGenerator;
	}
}
