/*
 * Turns on "all changes" mode for availability retrieval: when the criteria property
 * "availability.all" reads as true, every entry of the input map keeps its key but its value
 * becomes DailyChange.All. Otherwise the input map is returned untouched.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.filter;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.DailyChangeFilter;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

public class AvailabilityAllDailyChangeFilter implements DailyChangeFilter {
    /**
     * Criteria property key read by isAvailabilityAllEnable; the field is static but not final.
     */
    protected static String RETRIEVE_STRATEGY_AVAILABILITY_ALL = "availability.all";

    @Override
    public Map<DailyRoomCategory, DailyChange> filterByCriteria(Map<DailyRoomCategory,DailyChange> dailyChanges, RetrieveChangeCriteria criteria){
        // When disabled, the caller's own map instance is returned rather than a copy.
        if(isAvailabilityAllEnable(criteria)){
            Map<DailyRoomCategory,DailyChange> filterDailyChanges = Maps.newHashMap();
            for(Map.Entry<DailyRoomCategory, DailyChange> entry : dailyChanges.entrySet()){
                // Original values are discarded, so an entry holding only Rate becomes All like
                // every other entry.
                filterDailyChanges.put(entry.getKey(),DailyChange.All);
            }
            return filterDailyChanges;
        } else {
            return dailyChanges;
        }
    }

    protected boolean isAvailabilityAllEnable(RetrieveChangeCriteria criteria) {
        // BooleanUtils.toBoolean treats a null property as false, so criteria without the key
        // leave the filter off.
        return BooleanUtils.toBoolean(criteria.getProperty(RETRIEVE_STRATEGY_AVAILABILITY_ALL));
    }
}
