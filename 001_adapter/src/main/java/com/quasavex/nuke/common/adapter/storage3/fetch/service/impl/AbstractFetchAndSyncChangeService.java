/*
 * Runs one fetch-and-sync pass for a hotel as a fixed sequence, leaving the source-specific steps
 * to subclasses through the ChangeRS type and abstract hooks. fetchAndSyncChange fetches a change
 * response and converts it to DailyCache entries per check-in date, keeping those inside the
 * requested range. It then loads the stored caches for the span those entries cover, compares old
 * and new to record DailyChanges, merges the new data into the loaded map in place and upserts it.
 * When enabled, it finally pushes the affected room categories and days to the availability cache.
 * The returned string is the response's timestamp, or the incoming one when nothing was fetched or
 * nothing fell in range.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.service.DailyCacheService;
import com.quasavex.nuke.common.adapter.storage3.cache.service.HotelService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.Conditions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.FetchAndSyncChangeService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSettingService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.SyncDailyCache2AvailabilityCacheService;
import com.quasavex.nuke.common.adapter.storage3.task.entity.TaskType;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public abstract class AbstractFetchAndSyncChangeService<ChangeRS> implements FetchAndSyncChangeService {

    /**
     * Uses getClass(), so log lines carry the concrete subclass's name rather than this abstract
     * class.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected DailyCacheService dailyCacheService;
    protected DailyChangeLogService dailyChangeLogService;
    protected SyncDailyCache2AvailabilityCacheService syncdailyCache2AvailabilityCacheService;
    protected HotelSettingService hotelSettingService;
    protected HotelService hotelService;
    /**
     * When false, merged caches are still saved but the availability cache is not synced. It
     * starts true, and only setAvailabilityConvertEnable changes it.
     */
    protected boolean availabilityConvertEnable = true;

    /**
     * The steps run in a set order. Comparison must see the loaded map before merge mutates it,
     * and the upsert and availability sync must see it after.
     */
    @Override
    @Perf(operation = "FetchAndSyncChange")
    @PerfParameters({
            @PerfParameter(name = "hotel", value = "{0}.hotelCode")
            , @PerfParameter(name = "fetch.type", value = "{1}")
            , @PerfParameter(name = "timestamp", value = "{0}.timestamp")
            , @PerfParameter(name = "start", value = "{0}.start")
            , @PerfParameter(name = "end", value = "{0}.end")
    })
    public String fetchAndSyncChange(final Conditions conditions, TaskType taskType, final String updateType) {
        final String hotelCode = conditions.getHotelCode();
        // Spring's Assert.notNull throws IllegalArgumentException, so a missing hotel code, start
        // or end aborts before any fetch. Timestamp, room types and rate plans may be null and are
        // passed through unchecked.
        Assert.notNull(hotelCode, "hotelCode is required");
        final LocalDate start = conditions.getStart();
        Assert.notNull(start, "start is required");
        final LocalDate end = conditions.getEnd();
        Assert.notNull(end, "end is required");
        final String timestamp = conditions.getTimestamp();
        final List<String> roomTypeCodes = conditions.getRoomTypeCodes();
        final List<String> ratePlanCodes = conditions.getRatePlanCodes();
        logger.info("Fetch and Sync {} change for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                , taskType, hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);
        // The locals are final so this anonymous Callable can capture them. PerfTracer times the
        // fetch under "req".
        final ChangeRS changeRS = PerfTracer.get().duration("req", "Storage", new Callable<ChangeRS>() {
            @Override
            public ChangeRS call() throws Exception {
                return getChangeRS(hotelCode, timestamp, start, end, roomTypeCodes, ratePlanCodes);
            }
        });
        // A null response means there is nothing to process, so the caller gets back the timestamp
        // it sent rather than one taken from a response.
        if (changeRS == null) {
            return timestamp;
        }
        // 数据转换
        final Map<LocalDate, DailyCache> newDailyCaches = PerfTracer.get().duration("convert", "ChangeRS", new Callable<Map<LocalDate, DailyCache>>() {
            @Override
            public Map<LocalDate, DailyCache> call() throws Exception {
                Map<LocalDate, DailyCache> converterResult = converter(hotelCode, changeRS);
                // The converter's output can reach outside the requested window, so filtering
                // happens here before anything is loaded or compared.
                converterResult = filter(converterResult, start, end);
                return converterResult;
            }
        });
        // Also reached when the response had changes, but all of them fell outside start..end. No
        // load or save happens, and the incoming timestamp is returned unchanged.
        if (MapUtils.isEmpty(newDailyCaches)) {
            logger.info("No {} change for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                    , taskType, hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);
            return timestamp;
        }
        // 从数据库获取原始数据
        LocalDate loadStart = Collections.min(newDailyCaches.keySet());
        LocalDate loadEnd = Collections.max(newDailyCaches.keySet());
        final Map<LocalDate, DailyCache> dailyCaches = loadDailyCachesFromDB(hotelCode, loadStart, loadEnd);
        // 原始数据与刚获取的数据比较，生成 DailyChangeLog
        logger.debug("Compare newDailyCaches(fetched) with oldDailyCaches(from database), to find DailyChanges for " +
                "Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                , hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);
        // Compare runs against the freshly loaded map before merge changes it in place. Run after
        // the merge, old and new would already agree and no change would be found.
        Map<DailyRoomCategory, DailyChange> dailyChanges = PerfTracer.get().duration("compare", "DailyCache", new Callable<Map<DailyRoomCategory, DailyChange>>() {
            @Override
            public Map<DailyRoomCategory, DailyChange> call() throws Exception {
                return compare(hotelCode, dailyCaches, newDailyCaches);
            }
        });

        if (MapUtils.isNotEmpty(dailyChanges)) {
            logger.debug("Save DailyChanges for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                    , hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);
            dailyChangeLogService.save(hotelCode, dailyChanges, true);
        } else {
            logger.debug("No DailyChanges for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                    , hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);
        }
        // 将刚获取的数据 与 数据库原始数据进行合并
        logger.debug("Merge newDailyCaches(fetched) into oldDailyCaches(from database), then save the dailyCaches for " +
                "Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                , hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);

        // preMerge and postMerge are empty here, so by default only the subclass merge runs inside
        // this timing block.
        PerfTracer.get().duration("merge", "DailyCache", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                preMerge(dailyCaches, newDailyCaches, hotelCode);
                // 将刚获取的数据 与 数据库原始数据进行合并
                merge(dailyCaches, newDailyCaches, hotelCode);
                postMerge(dailyCaches, newDailyCaches, hotelCode);
                return null;
            }
        });
        // 合并后的的数据存入数据库 (Upsert)
        dailyCacheService.saveOrUpdateDailyCaches(dailyCaches.values());
        logger.debug("Sync DailyCache to AvailabilityCache for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                , hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);
        // 将合并后的数据同步到 AvailabilityCache
        if (availabilityConvertEnable) {
            // Category-days are taken from the whole merged map, so they include every category
            // and day loaded from the database in the span, not only those that changed.
            syncDailyCache2AvailabilityCache(hotelCode, getCategoryDays(dailyCaches), updateType);
        }
        logger.info("Fetch and Sync {} change finished for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]"
                , taskType, hotelCode, start, end, roomTypeCodes, ratePlanCodes, timestamp);

        // The subclass derives the returned timestamp from the response itself.
        String timestampUpdated = getTimestamp(changeRS);
        return timestampUpdated;
    }

    /**
     * Returns a new map holding only entries whose date lies in start..end, both ends inclusive. A
     * null or empty input yields an empty map, never null.
     */
    private Map<LocalDate, DailyCache> filter(Map<LocalDate, DailyCache> newDailyCaches, LocalDate start, LocalDate end) {
        if (MapUtils.isEmpty(newDailyCaches)) {
            return Maps.newHashMap();
        }
        Map<LocalDate, DailyCache> dailyCaches = Maps.newHashMap();
        for (Map.Entry<LocalDate, DailyCache> entry : newDailyCaches.entrySet()) {
            LocalDate localDate = entry.getKey();
            // With start on the 10th and end on the 12th of a month, entries on the 10th and 12th
            // are kept, while the 9th and 13th are skipped.
            if (localDate.isAfter(end) || localDate.isBefore(start)) {
                continue;
            }
            dailyCaches.put(localDate, entry.getValue());
        }
        return dailyCaches;
    }

    /**
     * Hook run right after merge, inside the same timing block. It does nothing unless a subclass
     * overrides it.
     */
    protected void postMerge(Map<LocalDate, DailyCache> dailyCaches, Map<LocalDate, DailyCache> newDailyCaches, String hotelCode) {
    }

    /**
     * Hook run right before merge, with the loaded map still unmerged. It does nothing unless a
     * subclass overrides it.
     */
    protected void preMerge(Map<LocalDate, DailyCache> dailyCaches, Map<LocalDate, DailyCache> newDailyCaches, String hotelCode) {
    }

    /**
     * Inverts date-to-categories into category-to-dates. The set multimap drops repeats, so if day
     * A holds categories X and Y and day B holds X, the result is X to {A, B} and Y to {A}.
     */
    protected SetMultimap<RoomCategory, LocalDate> getCategoryDays(Map<LocalDate, DailyCache> dailyCaches) {
        SetMultimap<RoomCategory, LocalDate> categoryDays = HashMultimap.create();
        for (Map.Entry<LocalDate, DailyCache> entry : dailyCaches.entrySet()) {
            LocalDate date = entry.getKey();
            DailyCache value = entry.getValue();
            Set<RoomCategory> keySet = value.getValues().keySet();
            for (RoomCategory roomCategory : keySet) {

                categoryDays.put(roomCategory, date);
            }
        }
        return categoryDays;
    }

    /**
     * Overridable seam over dailyCacheService. It returns stored caches keyed by check-in date for
     * the span.
     */
    protected Map<LocalDate, DailyCache> loadDailyCachesFromDB(String hotelCode, LocalDate start, LocalDate end) {
        return dailyCacheService.loadByDateSpan(hotelCode, start, end);
    }

    /**
     * Overridable seam that hands category-days and the update type to the sync service and
     * returns its change logs.
     */
    protected List<AvailabilityChangeLog> syncDailyCache2AvailabilityCache(String hotelCode, SetMultimap<RoomCategory, LocalDate> categoryDays, String updateType) {
        return syncdailyCache2AvailabilityCacheService.sync(hotelCode, categoryDays, updateType);
    }

    /**
     * Walks every room category of every new day and pairs its new value with the stored value for
     * the same day and category. The stored value is null when the day or category was not loaded.
     * Each pair gets an entry keyed by category and day, whatever the per-value compare returns.
     */
    protected Map<DailyRoomCategory, DailyChange> compare(String hotelCode, Map<LocalDate, DailyCache> oldDailyCaches, Map<LocalDate, DailyCache> newDailyCaches) {
        // Copies the loaded map, because createDailyCacheIfNeed inserts placeholders. Without the
        // copy those placeholders would land in the caller's map, which is later merged and saved.
        oldDailyCaches = new HashMap<LocalDate, DailyCache>(oldDailyCaches);
        Map<DailyRoomCategory, DailyChange> dailyChanges = new HashMap<DailyRoomCategory, DailyChange>();
        for (DailyCache newDailyCache : newDailyCaches.values()) {
            LocalDate checkIn = newDailyCache.getCheckIn();
            // A day missing from the database gets a placeholder with a null hotel code. Here it
            // is only read, never saved.
            DailyCache oldDailyCache = createDailyCacheIfNeed(null, checkIn, oldDailyCaches);
            Map<RoomCategory, DailyCacheValue> oldDailyCacheValues = oldDailyCache.getValues();
            Map<RoomCategory, DailyCacheValue> newDailyCacheValues = newDailyCache.getValues();
            for (RoomCategory roomCategory : newDailyCacheValues.keySet()) {
                DailyCacheValue newDailyCacheValue = newDailyCacheValues.get(roomCategory);
                DailyCacheValue oldDailyCacheValue = oldDailyCacheValues.get(roomCategory);
                DailyChange dailyChange = compare(oldDailyCacheValue, newDailyCacheValue, hotelCode, new DailyRoomCategory(roomCategory, checkIn));
                dailyChanges.put(new DailyRoomCategory(roomCategory, checkIn), dailyChange);
            }
        }

        return dailyChanges;
    }

    /**
     * Get-or-create on the given map. A missing day is created with the given hotel code and
     * check-in and put into the map, so the caller's map is mutated.
     */
    protected DailyCache createDailyCacheIfNeed(String hotelCode, LocalDate checkIn, Map<LocalDate, DailyCache> dailyCaches) {
        DailyCache dailyCache = dailyCaches.get(checkIn);
        if (dailyCache == null) {
            dailyCache = new DailyCache();
            dailyCache.setHotelCode(hotelCode);
            dailyCache.setCheckIn(checkIn);
            dailyCaches.put(checkIn, dailyCache);
        }
        return dailyCache;
    }

    /**
     * Returning null stops the pass early and hands back the incoming timestamp.
     */
    protected abstract ChangeRS getChangeRS(String hotelCode, String timestamp, LocalDate start, LocalDate end, List<String> roomTypeCodes, List<String> ratePlanCodes);

    /**
     * May return null or an empty map, because filter turns either into an empty result.
     */
    protected abstract Map<LocalDate, DailyCache> converter(String hotelCode, ChangeRS changeRS);

    /**
     * oldDailyCacheValue is null when nothing was stored for that category and day.
     */
    protected abstract DailyChange compare(DailyCacheValue oldDailyCacheValue, DailyCacheValue newDailyCacheValue, String hotelCode, DailyRoomCategory dailyRoomCategory);

    /**
     * Must apply newDailyCaches into dailyCaches in place, because the caller upserts and syncs
     * dailyCaches afterwards and ignores any other result.
     */
    protected abstract void merge(Map<LocalDate, DailyCache> dailyCaches, Map<LocalDate, DailyCache> newDailyCaches, String hotelCode);

    /**
     * Its result becomes the return value of a pass that reached the save.
     */
    protected abstract String getTimestamp(ChangeRS changeRS);

    /**
     * The collaborators arrive through Spring setter injection, and the protected fields give
     * subclasses access to them.
     */
    @Autowired
    public void setDailyCacheService(DailyCacheService dailyCacheService) {
        this.dailyCacheService = dailyCacheService;
    }

    @Autowired
    public void setDailyChangeLogService(DailyChangeLogService dailyChangeLogService) {
        this.dailyChangeLogService = dailyChangeLogService;
    }

    @Autowired
    public void setSyncdailyCache2AvailabilityCacheService(SyncDailyCache2AvailabilityCacheService syncdailyCache2AvailabilityCacheService) {
        this.syncdailyCache2AvailabilityCacheService = syncdailyCache2AvailabilityCacheService;
    }

    @Autowired
    public void setHotelSettingService(HotelSettingService hotelSettingService) {
        this.hotelSettingService = hotelSettingService;
    }

    @Autowired
    public void setHotelService(HotelService hotelService) {
        this.hotelService = hotelService;
    }

    public void setAvailabilityConvertEnable(boolean availabilityConvertEnable) {
        this.availabilityConvertEnable = availabilityConvertEnable;
    }

}
