/*
 * Abstract filter that, when the criteria property "category.all" is true, spreads changes across
 * every room category of the hotel. First all input changes sharing a check-in date are combined
 * into one change with plus. Then that change is written for each category supplied by the
 * subclass through getAllCategories, keyed by category and date. The result is a copy of the input
 * with these entries laid over it; when disabled the input map itself is returned.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.filter;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.DailyChangeFilter;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.LocalDate;

public abstract class CategoryAllDailyChangeFilter implements DailyChangeFilter {

    protected static String RETRIEVE_STRATEGY_CATEGORY_ALL = "category.all";

    @Override
    public Map<DailyRoomCategory,DailyChange> filterByCriteria(Map<DailyRoomCategory,DailyChange> dailyChanges, RetrieveChangeCriteria criteria){
        String hotelCode = criteria.getHotelCode();
        if(isCategoryAllEnable(criteria)){
            // Starting from a copy keeps input entries whose keys are not regenerated; a new key
            // equal to an existing one overwrites its value.
            Map<DailyRoomCategory,DailyChange> filterDailyChanges = Maps.newHashMap(dailyChanges);
            Map<LocalDate,DailyChange> mergedChangesByDate = mergeChangesbyDate(dailyChanges);
            Collection<RoomCategory> roomCategories = getAllCategories(hotelCode);
            // Example: input A@d1=Rate, B@d1=Inventory, A@d2=Rate with categories A, B, C gives A,
            // B and C at d1 the combined Rate/Inventory change, and A, B and C at d2 Rate.
            for(LocalDate date : mergedChangesByDate.keySet()){
                DailyChange dailyChange = mergedChangesByDate.get(date);
                for(RoomCategory roomCategory : roomCategories){
                    filterDailyChanges.put(new DailyRoomCategory(roomCategory,date),dailyChange);
                }
            }
            return filterDailyChanges;
        } else {
            return dailyChanges;
        }
    }

    protected boolean isCategoryAllEnable(RetrieveChangeCriteria criteria) {
        return BooleanUtils.toBoolean(criteria.getProperty(RETRIEVE_STRATEGY_CATEGORY_ALL));
    }

    /**
     * The first change seen for a date is stored as is, and later ones are folded in with plus.
     * Because the input is usually a HashMap, the order of plus calls is unspecified.
     */
    protected Map<LocalDate,DailyChange> mergeChangesbyDate(Map<DailyRoomCategory,DailyChange> dailyChanges){
        Map<LocalDate,DailyChange> mergedChangesByDate = Maps.newHashMap();
        for(Map.Entry<DailyRoomCategory,DailyChange> entry : dailyChanges.entrySet()){
            DailyRoomCategory key = entry.getKey();
            LocalDate checkIn = key.getCheckIn();
            DailyChange dailyChange = mergedChangesByDate.get(checkIn);
            if(dailyChange == null){
                dailyChange = entry.getValue() ;
            } else {
                dailyChange = entry.getValue().plus(dailyChange);
            }
            mergedChangesByDate.put(checkIn, dailyChange);
        }
        return mergedChangesByDate;
    }

    /**
     * Supplies the full category list for the hotel code taken from the criteria; it is called
     * once per enabled filterByCriteria call.
     */
    protected abstract Collection<RoomCategory> getAllCategories(String hotelCode);
}
