/*
 * Rebuilds availability-cache entries for the given room-category days. It loads daily caches over
 * a date window widened by the hotel's maximum length of stay and has DailyCacheCaculator derive
 * per-category values from them. It then returns the change logs that
 * AvailabilityCacheCompareService produces by comparing those values with the availability cache.
 * Null or empty input returns an empty list before any setting or cache lookup. Collaborators are
 * autowired by field, and setters allow them to be wired directly instead.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.AvailabilityCacheCompareService;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.service.DailyCacheCaculator;
import com.quasavex.nuke.common.adapter.storage3.cache.service.DailyCacheService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSetting;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSettingService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.SyncDailyCache2AvailabilityCacheService;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service("syncdailyCache2AvailabilityCacheService")
public class SyncDailyCache2AvailabilityCacheServiceImpl implements SyncDailyCache2AvailabilityCacheService {

    @Autowired
    private AvailabilityCacheCompareService availabilityCacheCompareService;

    @Autowired
    private DailyCacheService dailyCacheService;

    @Autowired
    private HotelSettingService hotelSettingService;

    @Autowired
    private DailyCacheCaculator dailyCacheCaculator;

    @TraceWatch
    @PerfDuration(action = "sync", target = "Daily2Avail")
    @Override
    public List<AvailabilityChangeLog> sync(String hotelCode, SetMultimap<RoomCategory, LocalDate> categoryDays, String updateType) {

        if(categoryDays == null || categoryDays.isEmpty()){
            // A new mutable list, so callers may add to the result.
            return Lists.newArrayList();
        }

        // Dates of all categories are pooled, so the window below spans the earliest and latest
        // day across every category.
        Collection<LocalDate> dates = categoryDays.values();

        HotelSetting hotelSetting = hotelSettingService.getHotelSetting(hotelCode);

        // A hotel without a setting fails with IllegalArgumentException carrying this message
        // instead of failing later on getMaxLos.
        Assert.notNull(hotelSetting, "hotelSetting of [" + hotelCode +"] not found");

        int maxLOS = hotelSetting.getMaxLos();

        // The window reaches maxLOS days beyond both ends of the pooled dates. For changed days d
        // through d+4 and maxLos 7, caches load from d-7 to d+11.
        LocalDate start = Collections.min(dates).minusDays(maxLOS);
        LocalDate end   = Collections.max(dates).plusDays(maxLOS);

        Map<LocalDate, DailyCache> dailyCaches = dailyCacheService.loadByDateSpan(hotelCode, start, end);

        Map<AvailabilityRoomCategory, RoomCategoryValue> roomCategoryValues = dailyCacheCaculator.getRoomCategoryValues(hotelCode, categoryDays, dailyCaches, hotelSetting);

        return availabilityCacheCompareService.compare(hotelCode, roomCategoryValues, updateType);
    }

    public void setAvailabilityCacheCompareService(AvailabilityCacheCompareService availabilityCacheCompareService) {
        this.availabilityCacheCompareService = availabilityCacheCompareService;
    }

    public void setDailyCacheService(DailyCacheService dailyCacheService) {
        this.dailyCacheService = dailyCacheService;
    }

    public void setHotelSettingService(HotelSettingService hotelSettingService) {
        this.hotelSettingService = hotelSettingService;
    }

    public void setDailyCacheCaculator(DailyCacheCaculator dailyCacheCaculator) {
        this.dailyCacheCaculator = dailyCacheCaculator;
    }
}
