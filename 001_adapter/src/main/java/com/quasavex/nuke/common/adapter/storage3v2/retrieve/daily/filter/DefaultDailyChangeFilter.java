/*
 * Keeps only daily changes that fit the retrieval criteria. The key's rate plan, room type and
 * check-in date must pass isInvalidDailyRoomCategory. The change must also contain at least one
 * requested change kind: Inventory, Rate or Restriction. Every kept entry retains its original
 * value in a new map.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.filter;

import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.DailyChangeFilter;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;

public class DefaultDailyChangeFilter implements DailyChangeFilter {
    @Override
    public Map<DailyRoomCategory, DailyChange> filterByCriteria(Map<DailyRoomCategory, DailyChange> dailyChanges, RetrieveChangeCriteria criteria) {
        // A null or empty input returns a new empty map before the criteria are read.
        if(MapUtils.isEmpty(dailyChanges)) return Maps.newHashMap();
        Set<String> requestCategories = criteria.getRequestCategories();
        // A null or empty category set enables all three kinds; otherwise only exact names count,
        // so {"Rate"} enables Rate alone.
        boolean allotmentChange = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Inventory");
        boolean rateChange = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Rate");
        boolean restrictionChange = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Restriction");

        Map<DailyRoomCategory, DailyChange> filterDailyChanges = Maps.newHashMap();
        for(Map.Entry<DailyRoomCategory, DailyChange> entry : dailyChanges.entrySet()){
            DailyRoomCategory dailyRoomCategory = entry.getKey();
            DailyChange dailyChange = entry.getValue();
            if(isInvalidDailyRoomCategory(dailyRoomCategory,criteria)){ continue;}
            // Kept if any enabled kind is contained. Example: with only Rate requested, a change
            // containing just Inventory is dropped, while one containing Rate and Inventory is
            // kept.
            if( (allotmentChange && dailyChange.isContain(DailyChange.Inventory)) ||
                (rateChange && dailyChange.isContain(DailyChange.Rate)) ||
                (restrictionChange && dailyChange.isContain(DailyChange.Restriction))){
                filterDailyChanges.put(dailyRoomCategory, dailyChange);
            }
        }
        return filterDailyChanges;
    }

    /**
     * Returns true to reject the entry. An empty or null rate-plan or room-type set places no
     * limit on that field.
     */
    protected boolean isInvalidDailyRoomCategory(DailyRoomCategory dailyRoomCategory, RetrieveChangeCriteria criteria) {
        Set<String> ratePlans = criteria.getRatePlanCodes();
        Set<String> roomTypes = criteria.getRoomTypeCodes();

        if(CollectionUtils.isNotEmpty(ratePlans)&& !ratePlans.contains(dailyRoomCategory.getRatePlanCode())){
            return true;
        }

        if(CollectionUtils.isNotEmpty(roomTypes) && !roomTypes.contains(dailyRoomCategory.getRoomTypeCode())){
            return true;
        }

        LocalDate checkIn = dailyRoomCategory.getCheckIn();
        DateSpan dateSpan = criteria.getDateSpan();
        // Both span ends are inclusive: a check-in equal to start or end passes, and only dates
        // strictly outside are rejected. The criteria must carry a date span.
        if(checkIn.isBefore(dateSpan.getStart()) || checkIn.isAfter(dateSpan.getEnd())){
            return true;
        }
        return false;
    }
}
