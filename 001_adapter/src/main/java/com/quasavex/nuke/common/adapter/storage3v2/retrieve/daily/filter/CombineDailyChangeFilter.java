/*
 * Chains several DailyChangeFilters. Each filter receives the previous filter's output together
 * with the same criteria, in list order, and the last output is returned.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.filter;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.DailyChangeFilter;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class CombineDailyChangeFilter implements DailyChangeFilter {
    /**
     * Held as passed in; the list's order is the order in which the filters run.
     */
    protected List<DailyChangeFilter> dailychangeFilters;

    public CombineDailyChangeFilter(List<DailyChangeFilter> dailychangeFilters){
        this.dailychangeFilters = dailychangeFilters;
    }

    @Override
    public Map<DailyRoomCategory,DailyChange> filterByCriteria(Map<DailyRoomCategory,DailyChange> dailyChanges, RetrieveChangeCriteria criteria){
        // Null input becomes an empty map, and other input is copied, so filters that return their
        // argument unchanged never hand back the caller's map.
        Map<DailyRoomCategory,DailyChange> filterHotelChanges = dailyChanges == null ? Maps.<DailyRoomCategory,DailyChange>newHashMap() : Maps.newHashMap(dailyChanges);
        // A filter sees only what earlier filters returned, so reordering the list can change the
        // result.
        for(DailyChangeFilter dailyChangeFilter : dailychangeFilters){
            filterHotelChanges = dailyChangeFilter.filterByCriteria(filterHotelChanges,criteria);
        }
        return filterHotelChanges;
    }
}
