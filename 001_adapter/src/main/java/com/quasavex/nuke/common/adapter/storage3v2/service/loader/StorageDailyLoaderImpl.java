/*
 * Turns one hotel's cached daily records into a flat map of snapshots, one per day, room type and
 * rate plan. load fetches the caches for a date span from the cache service and hands them to
 * convert. For each cached day, convert collects every room category that appears in any of that
 * day's six maps and builds one StorageDaily per category. Each fill method then copies one kind
 * of data from the day's cache into that snapshot.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.loader;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRatePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.FeePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.OccupancyPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RestrictionsPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.service.DailyCacheService;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.StorageDailyLoader;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Required;

public class StorageDailyLoaderImpl implements StorageDailyLoader {

    /**
     * Supplies the cached days that load converts; it is set through the setter below and must be
     * set before load is called.
     */
    private DailyCacheService dailyCacheService;

    @Override
    public Map<DailyRoomCategory, StorageDaily> load(String hotelCode, LocalDate start, LocalDate end) {
        // The returned map is keyed by date, but convert only walks its values and takes each
        // day's date from the cache object itself.
        Map<LocalDate, DailyCache> dailyCaches = dailyCacheService.loadByDateSpan(hotelCode, start, end);
        return convert(dailyCaches);
    }

    public Map<DailyRoomCategory, StorageDaily> convert(Map<LocalDate, DailyCache> dailyCaches) {
        // Null or empty input yields a new, empty, mutable map rather than null, so callers can
        // always iterate over the result or add to it.
        if (MapUtils.isEmpty(dailyCaches)) {
            return Maps.newHashMap();
        }
        Map<DailyRoomCategory, StorageDaily> storageDailyMap = Maps.newHashMap();
        for (DailyCache dailyCache : dailyCaches.values()) {
            LocalDate date = dailyCache.getDate();
            // A category is included if any one of the day's maps mentions it, so a snapshot may
            // carry only part of the data and leave the rest unset.
            Set<RoomCategory> roomCategories = buildRoomCategories(dailyCache);
            for (RoomCategory roomCategory : roomCategories) {
                StorageDaily storageDaily = new StorageDaily();
                storageDaily.setRatePlanCode(roomCategory.getRatePlanCode());
                storageDaily.setRoomTypeCode(roomCategory.getRoomTypeCode());
                storageDaily.setDate(date);
                fillWithRates(storageDaily, dailyCache, roomCategory);
                fillWithRestrictions(storageDaily, dailyCache, roomCategory);
                fillWithOccupancies(storageDaily, dailyCache, roomCategory);
                fillWithInventories(storageDaily, dailyCache, roomCategory);
                fillWithCancelPolicies(storageDaily, dailyCache, roomCategory);
                fillWithFees(storageDaily, dailyCache, roomCategory);
                // The key repeats the date, room type and rate plan already set on the snapshot.
                // If two cached entries yield the same triple, HashMap.put keeps whichever comes
                // later in iteration order.
                storageDailyMap.put(new DailyRoomCategory(date, roomCategory.getRoomTypeCode(), roomCategory.getRatePlanCode()), storageDaily);
            }
        }
        return storageDailyMap;
    }

    protected void fillWithRestrictions(StorageDaily storageDaily, DailyCache dailyCache, RoomCategory roomCategory) {
        Map<RoomCategory, RestrictionsPattern> restrictions = dailyCache.getRestrictions();
        // A category missing from the restrictions map leaves the snapshot's restrictions
        // untouched instead of failing.
        if (MapUtils.isEmpty(restrictions) || restrictions.get(roomCategory) == null) {
            return;
        }
        storageDaily.setRestrictions(restrictions.get(roomCategory).getRestrictions());
    }

    protected void fillWithFees(StorageDaily storageDaily, DailyCache dailyCache, RoomCategory roomCategory) {
        if (MapUtils.isEmpty(dailyCache.getFees())) {
            return;
        }
        FeePattern feePattern = dailyCache.getFees().get(roomCategory);
        if (feePattern == null) {
            return;
        }
        storageDaily.setFees(feePattern.getFees());
    }

    protected void fillWithCancelPolicies(StorageDaily storageDaily, DailyCache dailyCache, RoomCategory roomCategory) {
        if (MapUtils.isEmpty(dailyCache.getCancelPolicies())) {
            return;
        }
        // There is no per-category null check here, unlike the fee, rate, occupancy and
        // restriction fills, so a category missing from a non-empty map gets a null code.
        String cancelPolicyCode = dailyCache.getCancelPolicies().get(roomCategory);
        storageDaily.setCancelPolicyCode(cancelPolicyCode);
    }

    protected void fillWithInventories(StorageDaily storageDaily, DailyCache dailyCache, RoomCategory roomCategory) {
        if (MapUtils.isEmpty(dailyCache.getInventories())) {
            return;
        }
        // As with cancel policies, a category with no entry in a non-empty map stores a null room
        // count.
        Integer roomCount = dailyCache.getInventories().get(roomCategory);
        storageDaily.setRoomCount(roomCount);
    }

    protected void fillWithOccupancies(StorageDaily storageDaily, DailyCache dailyCache, RoomCategory roomCategory) {
        if (MapUtils.isEmpty(dailyCache.getOccupancies())) {
            return;
        }
        OccupancyPattern occupancyPattern = dailyCache.getOccupancies().get(roomCategory);
        if (occupancyPattern == null) {
            return;
        }
        Integer maxOccupancy = occupancyPattern.getMaxOccupancy();
        Integer maxAdult = occupancyPattern.getMaxAdult();
        Integer maxChild = occupancyPattern.getMaxChild();
        storageDaily.setMaxOccupancy(maxOccupancy);
        storageDaily.setMaxAdult(maxAdult);
        storageDaily.setMaxChild(maxChild);
    }

    protected void fillWithRates(StorageDaily storageDaily, DailyCache dailyCache, RoomCategory roomCategory) {
        if (MapUtils.isEmpty(dailyCache.getRates())) {
            return;
        }
        DailyRatePattern dailyRatePattern = dailyCache.getRates().get(roomCategory);
        if (dailyRatePattern == null) {
            return;
        }
        // The five rate fields are copied as a group from one pattern, so a category without a
        // rate pattern keeps none of them.
        storageDaily.setOccupancyRates(dailyRatePattern.getOccupancyRates());
        storageDaily.setExtraAdultAmount(dailyRatePattern.getExtraAdultAmount());
        storageDaily.setExtraChildAmount(dailyRatePattern.getExtraChildAmount());
        storageDaily.setCurrencyCode(dailyRatePattern.getCurrencyCode());
        storageDaily.setMealPlanCode(dailyRatePattern.getMealPlanCode());
    }

    /**
     * Unions the key sets of all six maps, and the Set removes duplicates, so a category present
     * in several maps is built only once. For example, rates keyed by A and B plus inventories
     * keyed by B and C give A, B and C. A gets rates and a null room count, while C gets a room
     * count but no rates.
     */
    protected Set<RoomCategory> buildRoomCategories(DailyCache dailyCache) {
        Set<RoomCategory> roomCategories = Sets.newHashSet();
        roomCategories.addAll(dailyCache.getCancelPolicies().keySet());
        roomCategories.addAll(dailyCache.getFees().keySet());
        roomCategories.addAll(dailyCache.getRates().keySet());
        roomCategories.addAll(dailyCache.getRestrictions().keySet());
        roomCategories.addAll(dailyCache.getInventories().keySet());
        roomCategories.addAll(dailyCache.getOccupancies().keySet());
        return roomCategories;
    }

    @Required
    public void setDailyCacheService(DailyCacheService dailyCacheService) {
        this.dailyCacheService = dailyCacheService;
    }
}
