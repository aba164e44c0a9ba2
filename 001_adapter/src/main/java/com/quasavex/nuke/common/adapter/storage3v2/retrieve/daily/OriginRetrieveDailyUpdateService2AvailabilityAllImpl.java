/*
 * Adds to the base retrieve service a criteria switch applied after the normal filtering. The
 * keys, and so the days and room categories returned, match what the parent returns; only the
 * change values become DailyChange.All, which the translator later reads when deciding which parts
 * of each update to keep.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Marks every filtered change as "All" when the criteria property "availability.all" is "true".
 */
@Deprecated
public class OriginRetrieveDailyUpdateService2AvailabilityAllImpl extends OriginRetrieveDailyUpdateServiceImpl {
    
    protected static String RETRIEVE_STRATEGY_AVAILABILITY_ALL = "availability.all";
    protected static final String RETRIEVE_STRATEGY_AVAILABILITY_ALL_TRUE = "true";
    
    @Override
    protected Map<DailyRoomCategory, DailyChange> filterByCriteria(Map<DailyRoomCategory, DailyChange> hotelChanges,
                    RetrieveChangeCriteria criteria) {
        
        // The parent's filtering runs first, so the switch can only widen changes that already
        // passed the criteria.
        Map<DailyRoomCategory, DailyChange> dailyChanges = super.filterByCriteria(hotelChanges, criteria);

        String retrieveStrategy = criteria.getProperty(RETRIEVE_STRATEGY_AVAILABILITY_ALL);
        // equalsIgnoreCase is false for a null property, so a missing "availability.all" leaves
        // the filtered changes as they are, while "TRUE" or "True" also switch it on.
        if (RETRIEVE_STRATEGY_AVAILABILITY_ALL_TRUE.equalsIgnoreCase(retrieveStrategy)) {

            // A new map is built rather than writing into the one the parent filter returned.
            Map<DailyRoomCategory, DailyChange> dailyChanges2All = Maps.newHashMap();
            for (Map.Entry<DailyRoomCategory, DailyChange> entry : dailyChanges.entrySet()) {
                dailyChanges2All.put(entry.getKey(), DailyChange.All);
            }

            return dailyChanges2All;
        }
        
        return dailyChanges;
    }
    
}
