/*
 * Template for syncing one hotel's daily changes into the daily cache. sync asks the subclass for
 * a change response and its new timestamp, then converts the response into per-day snapshots. It
 * loads the cached days that cover the changed dates and lets the comparator decide what differs.
 * Only when the comparison reports changes are the change log, the changed caches and the daily
 * log written, in that order. The four collaborators are injected through the setters and shared
 * by every call.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.sync;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.quasavex.nuke.common.adapter.storage3v2.DailyLog;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.service.DailyCacheService;
import com.quasavex.nuke.common.adapter.storage3v2.model.DateSpan;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.ARIChangeSyncService;
import com.quasavex.nuke.common.adapter.storage3v2.service.DailyChangeComparator;
import com.quasavex.nuke.common.adapter.storage3v2.service.DailyChangeConvertor;
import com.quasavex.nuke.common.adapter.storage3v2.service.comparator.IDailyChangeCompareResult;
import com.quasavex.nuke.common.adapter.storage3v2.utils.StorageUtils;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * ChangeRS is the response type that the subclass fetches and the convertor accepts.
 */
public abstract class AbstractDailyARIChangeSyncService<ChangeRS> implements ARIChangeSyncService {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected DailyChangeConvertor<ChangeRS> dailyChangeConvertor;
    protected DailyCacheService dailyCacheService;
    protected DailyChangeComparator<IDailyChangeCompareResult> dailyChangeComparator;
    protected DailyChangeLogService dailyChangeLogService;

    @Override
    public String sync(String hotelCode, String timestamp, LocalDate start, LocalDate end) {
        ChangeRS changeRS = getStorageDailyChange(hotelCode, timestamp, start, end);
        // The timestamp is read before processing but returned only if process completes. If
        // processing throws, the exception propagates and no new timestamp reaches the caller.
        String newTimestamp = getTimestamp(changeRS);
        process(hotelCode, start, end, changeRS);
        return newTimestamp;
    }

    protected void process(String hotelCode, LocalDate start, LocalDate end, ChangeRS changeRS) {
        Map<DailyRoomCategory, StorageDaily> storageDailyMap = dailyChangeConvertor.convert(hotelCode, changeRS);
        if (MapUtils.isEmpty(storageDailyMap)) {
            // Returning here also protects getChangedDateSpan, because Collections.min and
            // Collections.max throw on an empty set.
            return;
        }
        DateSpan changedDateSpan = getChangedDateSpan(storageDailyMap.keySet());
        // Caches are loaded for the span of changed dates, not the requested start and end, so the
        // comparator sees the days the response touched plus any days between them.
        Map<LocalDate, DailyCache> dailyCaches = loadDaliyCaches(hotelCode, changedDateSpan.getStart(), changedDateSpan.getEnd());
        IDailyChangeCompareResult dailyChangeCompareResult = dailyChangeComparator.compare(hotelCode, storageDailyMap, dailyCaches);
        handleCompareResult(hotelCode, start, end, dailyChangeCompareResult);
    }

    protected void handleCompareResult(String hotelCode, LocalDate start, LocalDate end, IDailyChangeCompareResult dailyChangeCompareResult) {
        Map<DailyRoomCategory, DailyChange> dailyChanges = dailyChangeCompareResult.getDailyChanges();
        // The change count is recorded even when it is zero.
        PerfTracer.get().statistics("change", dailyChanges.size());
        if (MapUtils.isNotEmpty(dailyChanges)) {
            logger.debug("Save DailyChanges for Hotel[{}], start[{}], end[{}]", new Object[]{hotelCode, start, end});
            // start and end serve only this debug message; all three writes use the comparator's
            // results.
            dailyChangeLogService.save(hotelCode, StorageUtils.convert(dailyChanges), true);
            dailyCacheService.saveOrUpdate(dailyChangeCompareResult.getChangedCaches());
            DailyLog.writeLog(hotelCode, dailyChangeCompareResult.getDailyLogs());
        }
    }

    protected Map<LocalDate, DailyCache> loadDaliyCaches(String hotelCode, LocalDate start, LocalDate end) {
        return dailyCacheService.loadByDateSpan(hotelCode, start, end);
    }

    protected DateSpan getChangedDateSpan(Set<DailyRoomCategory> dailyRoomCategories) {
        Set<LocalDate> changedDates = Sets.newHashSet();
        for (DailyRoomCategory dailyRoomCategory : dailyRoomCategories) {
            changedDates.add(dailyRoomCategory.getDate());
        }
        // For changes on the 2nd, 5th and 3rd of a month, the span runs from the 2nd to the 5th,
        // so the 4th is loaded too even though nothing changed on it.
        return new DateSpan(Collections.min(changedDates), Collections.max(changedDates));
    }

    protected abstract String getTimestamp(ChangeRS changeRS);

    protected abstract ChangeRS getStorageDailyChange(String hotelCode, String timestamp, LocalDate start, LocalDate end);

    @Required
    public void setDailyCacheService(DailyCacheService dailyCacheService) {
        this.dailyCacheService = dailyCacheService;
    }

    @Required
    public void setDailyChangeLogService(DailyChangeLogService dailyChangeLogService) {
        this.dailyChangeLogService = dailyChangeLogService;
    }

    @Required
    public void setDailyChangeComparator(DailyChangeComparator<IDailyChangeCompareResult> dailyChangeComparator) {
        this.dailyChangeComparator = dailyChangeComparator;
    }

    @Required
    public void setDailyChangeConvertor(DailyChangeConvertor<ChangeRS> dailyChangeConvertor) {
        this.dailyChangeConvertor = dailyChangeConvertor;
    }
}
