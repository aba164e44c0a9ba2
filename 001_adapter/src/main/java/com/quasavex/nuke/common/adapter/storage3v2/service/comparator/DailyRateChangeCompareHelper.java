/*
 * Compares the rate side of Storage dailies with the daily caches, one room category and day at a
 * time. The rate pattern, fees, cancel policy and occupancy are each compared in turn. Each
 * difference is logged, written into the cache and marks a Rate change. compare changes the map it
 * is given, adding a new cache for any date that has none. Logs, changes and changed caches build
 * up in instance fields that are never cleared, so one instance should serve one comparison.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.comparator;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.storage3v2.DailyLog;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRatePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.FeePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.OccupancyPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.GuestCount;
import com.quasavex.nuke.common.adapter.storage3v2.model.OccupancyRate;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.LocalDate;

/**
 * Compares the rate part of Storage dailies (rates, extra amounts, currency, meal plan, fees,
 * cancel policy, occupancy) with the daily caches; every difference is a Rate change and is
 * written into the cache. Counterpart of {@link AvailStatusChangeCompareHelper}.
 */
public class DailyRateChangeCompareHelper {

	protected String hotelCode;
	protected Map<DailyRoomCategory, StorageDaily> storageDailyMap;
	/**
	 * One entry per room category and day that changed; entries without a change are never put.
	 */
	protected Map<DailyRoomCategory, DailyChange> dailyChanges = Maps.newHashMap();
	/**
	 * A Set of caches, so DailyCache equality on hotel and date keeps one entry for a date even
	 * when several room categories on that date changed.
	 */
	protected Set<DailyCache> changedCaches = Sets.newHashSet();
	protected List<DailyLog> dailyLogs = Lists.newArrayList();

	public DailyRateChangeCompareHelper(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap) {
		this.hotelCode = hotelCode;
		// Copies the map, so the caller's later changes to it do not affect the loop in compare.
		this.storageDailyMap = Maps.newHashMap(storageDailyMap);
	}

	public DailyChangeCompareResult compare(Map<LocalDate, DailyCache> dailyCacheMap) {
		for (Map.Entry<DailyRoomCategory, StorageDaily> entry : storageDailyMap.entrySet()) {

			DailyRoomCategory dailyRoomCategory = entry.getKey();
			LocalDate date = dailyRoomCategory.getDate();
			RoomCategory roomCategory = dailyRoomCategory.getRoomCategory();
			StorageDaily storageDaily = entry.getValue();

			// Caches are looked up by date alone; every cache in the map is taken to belong to
			// hotelCode.
			DailyCache dailyCache = dailyCacheMap.get(date);
			if (dailyCache == null) {
				dailyCache = new DailyCache();
				dailyCache.setHotelCode(hotelCode);
				dailyCache.setDate(date);
				// Putting the new cache back makes later room categories on the same date reuse
				// this instance. Without it, each would build its own cache, and since the Set
				// keeps only the first of equal caches, the changes made to the others would be
				// lost.
				dailyCacheMap.put(date, dailyCache);
			}

			DailyChange dailyChange = DailyChange.None;

			DailyRatePattern newRate = new DailyRatePattern(storageDaily.getOccupancyRates(), storageDaily.getExtraAdultAmount(),
					storageDaily.getExtraChildAmount(), storageDaily.getCurrencyCode(), storageDaily.getMealPlanCode());
			// A missing rate is compared as an empty pattern. A Storage daily with no rates and
			// all values null then equals it and counts as no change, while any rate value counts
			// as a change.
			DailyRatePattern oldRate = dailyCache.getRates().get(roomCategory);
			if (oldRate == null) {
				oldRate = new DailyRatePattern();
			}
			if (compare(oldRate, newRate, dailyRoomCategory)) {
				dailyChange = dailyChange.plus(DailyChange.Rate);
				dailyCache.getRates().put(roomCategory, newRate);
			}

			FeePattern newFees = new FeePattern(storageDaily.getFees());
			FeePattern oldFees = dailyCache.getFees().get(roomCategory);
			if (!ObjectUtils.equals(oldFees == null ? new FeePattern() : oldFees, newFees)) {
				dailyLogs.add(DailyLog.logFees(hotelCode, dailyRoomCategory, oldFees, newFees));
				dailyChange = dailyChange.plus(DailyChange.Rate);
				dailyCache.getFees().put(roomCategory, newFees);
			}

			// Compared as they are: two null cancel policies count as equal, and any other
			// difference counts as a change.
			String oldCancelPolicy = dailyCache.getCancelPolicies().get(roomCategory);
			String newCancelPolicy = storageDaily.getCancelPolicyCode();
			if (!ObjectUtils.equals(oldCancelPolicy, newCancelPolicy)) {
				dailyLogs.add(DailyLog.logCancelPolicy(hotelCode, dailyRoomCategory, oldCancelPolicy, newCancelPolicy));
				dailyChange = dailyChange.plus(DailyChange.Rate);
				dailyCache.getCancelPolicies().put(roomCategory, newCancelPolicy);
			}

			OccupancyPattern newOccupancy = new OccupancyPattern(storageDaily.getMaxOccupancy(), storageDaily.getMaxAdult(), storageDaily.getMaxChild());
			OccupancyPattern oldOccupancy = dailyCache.getOccupancies().get(roomCategory);
			// Same rule as for the fees: a missing occupancy is compared against a new empty
			// OccupancyPattern, while the log receives the original value.
			if (!ObjectUtils.equals(oldOccupancy == null ? new OccupancyPattern() : oldOccupancy, newOccupancy)) {
				dailyLogs.add(DailyLog.logOccupancy(hotelCode, dailyRoomCategory, oldOccupancy, newOccupancy));
				dailyChange = dailyChange.plus(DailyChange.Rate);
				dailyCache.getOccupancies().put(roomCategory, newOccupancy);
			}

			// A day counts as changed as soon as any one of the four parts differs, and only then
			// is its cache marked for saving.
			if (!DailyChange.None.equals(dailyChange)) {
				dailyChanges.put(dailyRoomCategory, dailyChange);
				changedCaches.add(dailyCache);
			}
		}

		DailyChangeCompareResult changeCompareResult = new DailyChangeCompareResult();
		// Hands over the helper's own collections, so the result holds everything collected by
		// this instance so far.
		changeCompareResult.setDailyLogs(dailyLogs);
		changeCompareResult.setChangedCaches(changedCaches);
		changeCompareResult.setDailyChanges(dailyChanges);

		return changeCompareResult;
	}

	/**
	 * @return true if the rate changed; each changed part is logged
	 */
	protected boolean compare(DailyRatePattern oldRate, DailyRatePattern newRate, DailyRoomCategory dailyRoomCategory) {
		// If the whole patterns are equal, nothing is logged. Otherwise the method returns true
		// even when no single part logs. Example: old rates [2A0C, 1A0C] and new rates [1A0C,
		// 2A0C] make the lists unequal, but the maps by guest count are equal, so no rate is
		// logged yet the change is still reported.
		if (ObjectUtils.equals(oldRate, newRate)) {
			return false;
		}
		// Keyed by guest count; if two rates share a guest count, only the later one in the list
		// is kept and compared.
		Map<GuestCount, OccupancyRate> oldOccupancyRates = toMap(oldRate.getOccupancyRates());
		Map<GuestCount, OccupancyRate> newOccupancyRates = toMap(newRate.getOccupancyRates());
		// The union also covers counts that exist on one side only: an added rate is logged with a
		// null old value, and a removed rate with a null new value.
		for (GuestCount guestCount : Sets.union(oldOccupancyRates.keySet(), newOccupancyRates.keySet())) {
			OccupancyRate oldOccupancyRate = oldOccupancyRates.get(guestCount);
			OccupancyRate newOccupancyRate = newOccupancyRates.get(guestCount);
			if (!ObjectUtils.equals(oldOccupancyRate, newOccupancyRate)) {
				dailyLogs.add(DailyLog.logOccupancyRate(hotelCode, dailyRoomCategory, oldOccupancyRate, newOccupancyRate));
			}
		}
		if (!ObjectUtils.equals(oldRate.getExtraAdultAmount(), newRate.getExtraAdultAmount())) {
			dailyLogs.add(DailyLog.logExtraAdultAmount(hotelCode, dailyRoomCategory, oldRate.getExtraAdultAmount(), newRate.getExtraAdultAmount()));
		}
		if (!ObjectUtils.equals(oldRate.getExtraChildAmount(), newRate.getExtraChildAmount())) {
			dailyLogs.add(DailyLog.logExtraChildAmount(hotelCode, dailyRoomCategory, oldRate.getExtraChildAmount(), newRate.getExtraChildAmount()));
		}
		if (!ObjectUtils.equals(oldRate.getCurrencyCode(), newRate.getCurrencyCode())) {
			dailyLogs.add(DailyLog.logCurrencyCode(hotelCode, dailyRoomCategory, oldRate.getCurrencyCode(), newRate.getCurrencyCode()));
		}
		if (!ObjectUtils.equals(oldRate.getMealPlanCode(), newRate.getMealPlanCode())) {
			dailyLogs.add(DailyLog.logMealPlanCode(hotelCode, dailyRoomCategory, oldRate.getMealPlanCode(), newRate.getMealPlanCode()));
		}
		return true;
	}

	/**
	 * Assumes a list that is not null, which holds for lists from DailyRatePattern because its
	 * rate list is never null.
	 */
	private Map<GuestCount, OccupancyRate> toMap(List<OccupancyRate> occupancyRates) {
		Map<GuestCount, OccupancyRate> occupancyRateMap = Maps.newHashMap();
		for (OccupancyRate occupancyRate : occupancyRates) {
			occupancyRateMap.put(occupancyRate.getGuestCount(), occupancyRate);
		}
		return occupancyRateMap;
	}
}
