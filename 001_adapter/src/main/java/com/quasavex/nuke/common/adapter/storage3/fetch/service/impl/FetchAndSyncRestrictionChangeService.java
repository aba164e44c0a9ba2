/*
 * Pulls availability-status changes for a hotel, turns them into per-check-in-date daily caches
 * and folds them into the stored caches. It also records advance-day limits on the Hotel and sorts
 * each room category's old-versus-new difference into Inventory and Restriction changes. The hooks
 * it fills for AbstractFetchAndSyncChangeService have distinct jobs: getChangeRS calls the remote
 * status service, converter maps the response, and merge writes restrictions and room counts into
 * the old caches. postMerge then reads those caches for advance days. compare and its helpers
 * judge whether a day became bookable or not under advance-day limits, using today's date from
 * now().
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.AvailStatusChangeConverter;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.FetchAndSyncChangeService;
import com.quasavex.nuke.common.adapter.storage3.log.AvailLogs;
import com.quasavex.nuke.common.adapter.storage3.proxy.HotelAvailStatusChangeService;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("fetchAndSyncRestrictionChangeService")
public class FetchAndSyncRestrictionChangeService extends AbstractFetchAndSyncChangeService<AvailStatusChangeRS> implements FetchAndSyncChangeService {

    @Autowired
    protected AvailStatusChangeConverter availStatusChangeConverter;

    @Autowired
    protected HotelAvailStatusChangeService hotelAvailStatusChangeService;

    /**
     * For each category in each new day cache, replaces the old value's restrictions and room
     * count, including with null when the new value has none. Fields of an existing value outside
     * these two are kept. The day cache comes from createDailyCacheIfNeed, and a value missing for
     * a category is created before being put back. Categories present only in the old cache are
     * not touched. A null or empty new map, which converter returns for an empty response, makes
     * this a no-op.
     */
    @Override
    protected void merge(Map<LocalDate, DailyCache> oldDailyCaches, Map<LocalDate, DailyCache> newDailyCaches, String hotelCode){

        if(MapUtils.isEmpty(newDailyCaches)){
            return;
        }

        for(DailyCache newDailyCache : newDailyCaches.values()){

            LocalDate checkIn = newDailyCache.getCheckIn();
            DailyCache dailyCache = createDailyCacheIfNeed(hotelCode, checkIn, oldDailyCaches);
            Map<RoomCategory, DailyCacheValue> dailyCacheValues = dailyCache.getValues();
            Map<RoomCategory, DailyCacheValue> newDailyCacheValues = newDailyCache.getValues();

            for(RoomCategory roomCategory : newDailyCacheValues.keySet()){

                DailyCacheValue newDailyCacheValue = newDailyCacheValues.get(roomCategory);
                DailyCacheValue dailyCacheValue = dailyCacheValues.get(roomCategory);
                if(dailyCacheValue == null){
                    dailyCacheValue = new DailyCacheValue();
                }

                dailyCacheValue.setRestrictions(newDailyCacheValue.getRestrictions());
                dailyCacheValue.setRoomCount(newDailyCacheValue.getRoomCount());

                dailyCacheValues.put(roomCategory, dailyCacheValue);
            }
        }
    }

    @Override
    protected void postMerge(Map<LocalDate, DailyCache> oldDailyCaches, Map<LocalDate, DailyCache> newDailyCaches, String hotelCode) {

        // Advance days are gathered only from oldDailyCaches; the hotel code used for the lookup
        // comes from those caches, not from the parameter.
        updateAdvDays(oldDailyCaches);
    }

    /**
     * adds the adv days found in the caches to the hotel's adv days; existing ones are kept
     */
    protected void updateAdvDays(Map<LocalDate, DailyCache> oldDailyCaches){

        // A set, so a day number seen in several categories or as both min and max is stored once.
        // The saved list follows HashSet order, not numeric order. For example, caches with min 3
        // and max 30 plus stored days [7, 30] save the three values 3, 7 and 30.
        Set<Integer> newAdvDays = Sets.newHashSet();

        String hotelCode = null;

        for (DailyCache dailyCache : oldDailyCaches.values()) {

            // Taken from the first cache iterated; the codes of later caches are not compared with
            // it.
            if(hotelCode == null){
                hotelCode = dailyCache.getHotelCode();
            }

            Map<RoomCategory, DailyCacheValue> dailyCacheValues = dailyCache.getValues();

            for(DailyCacheValue dailyCacheValue : dailyCacheValues.values()){

                // Null limits are skipped; min and max values land in the same set without being
                // told apart.
                Integer maxAdvDay = dailyCacheValue.getMaxAdvDay();
                if(maxAdvDay != null){
                    newAdvDays.add(maxAdvDay);
                }

                Integer minAdvDay = dailyCacheValue.getMinAdvDay();
                if(minAdvDay != null){
                    newAdvDays.add(minAdvDay);
                }
            }
        }

        Hotel hotel = hotelService.getHotelByCode(hotelCode);
        // A hotel with no stored record is created with only its code before the days are added.
        if(hotel == null){
            hotel = new Hotel(hotelCode);
        }

        List<Integer> oldAdvDays = hotel.getAdvDays();
        // Adding the stored days back means a day number is never removed here, even when no cache
        // still carries it.
        newAdvDays.addAll(oldAdvDays);

        hotel.setAdvDays(Lists.newArrayList(newAdvDays));
        hotelService.saveOrUpdateHotel(hotel);
    }

    @Override
    protected AvailStatusChangeRS getChangeRS(String hotelCode, String timestamp, LocalDate start, LocalDate end, List<String> roomTypeCodes, List<String> ratePlanCodes) {

        // Arguments are passed to the proxy service unchanged.
        return hotelAvailStatusChangeService.getAvailStatusChange(hotelCode,timestamp,start,end,roomTypeCodes,ratePlanCodes);
    }

    @Override
    protected Map<LocalDate, DailyCache> converter(String hotelCode, AvailStatusChangeRS rs) {

        // Yields null rather than an empty map when there is no response or no statuses, which
        // merge treats as nothing to merge.
        if (rs == null || CollectionUtils.isEmpty(rs.getAvailStatusesList())) {
            return null;
        }

        return availStatusChangeConverter.converter(hotelCode,rs.getAvailStatusesList());

    }

    /**
     * Returns None when there is no new value. Old fields stay null when the old value or its
     * restrictions are missing, so a first-seen category counts every non-null new field as
     * changed. Room count and Close differences add Inventory; CloseArrival, CloseDeparture,
     * MinLos and MaxLos differences add Restriction. Each difference is logged and accumulated
     * through DailyChange.plus.
     */
    @Override
    protected DailyChange compare(DailyCacheValue oldDailyCacheValue, DailyCacheValue newDailyCacheValue, String hotelCode, DailyRoomCategory dailyRoomCategory) {

        if (newDailyCacheValue == null) {
            return DailyChange.None;
        }

        Integer oldRoomCount = null;
        Boolean oldClose = null;
        Boolean oldCloseArrival = null;
        Boolean oldCloseDeparture = null;
        Integer oldMaxAdvDay = null;
        Integer oldMinAdvDay = null;
        Integer oldMinLos = null;
        Integer oldMaxLos = null;

        if (oldDailyCacheValue != null) {
            oldRoomCount = oldDailyCacheValue.getRoomCount();

            if (oldDailyCacheValue.getRestrictions() != null) {
                oldClose = oldDailyCacheValue.getRestrictions().getClose();
                oldCloseArrival = oldDailyCacheValue.getRestrictions().getCloseArrival();
                oldCloseDeparture = oldDailyCacheValue.getRestrictions().getCloseDeparture();
                oldMinAdvDay = oldDailyCacheValue.getRestrictions().getMinAdvDay();
                oldMaxAdvDay = oldDailyCacheValue.getRestrictions().getMaxAdvDay();
                oldMinLos = oldDailyCacheValue.getRestrictions().getMinLos();
                oldMaxLos = oldDailyCacheValue.getRestrictions().getMaxLos();
            }
        }

        Integer newRoomCount = null;
        Boolean newClose = null;
        Boolean newCloseArrival = null;
        Boolean newCloseDeparture = null;
        Integer newMaxAdvDay = null;
        Integer newMinAdvDay = null;
        Integer newMinLos = null;
        Integer newMaxLos = null;

        if (newDailyCacheValue != null) {
            newRoomCount = newDailyCacheValue.getRoomCount();

            if (newDailyCacheValue.getRestrictions() != null) {
                newClose = newDailyCacheValue.getRestrictions().getClose();
                newCloseArrival = newDailyCacheValue.getRestrictions().getCloseArrival();
                newCloseDeparture = newDailyCacheValue.getRestrictions().getCloseDeparture();
                newMinAdvDay = newDailyCacheValue.getRestrictions().getMinAdvDay();
                newMaxAdvDay = newDailyCacheValue.getRestrictions().getMaxAdvDay();
                newMinLos = newDailyCacheValue.getRestrictions().getMinLos();
                newMaxLos = newDailyCacheValue.getRestrictions().getMaxLos();
            }
        }

        DailyChange dailyChange = DailyChange.None;
        if (!ObjectUtils.equals(oldRoomCount, newRoomCount)) {
            AvailLogs.log(hotelCode, dailyRoomCategory, "InventoryChange", oldRoomCount, newRoomCount, "RoomCount");
            dailyChange = dailyChange.plus(DailyChange.Inventory);
        }

        if (!ObjectUtils.equals(oldClose, newClose)) {
            AvailLogs.log(hotelCode, dailyRoomCategory, "InventoryChange", oldClose, newClose, "Close");
            dailyChange = dailyChange.plus(DailyChange.Inventory);
        }

        if (!ObjectUtils.equals(oldCloseArrival, newCloseArrival)) {
            AvailLogs.log(hotelCode, dailyRoomCategory, "RestrictionChange", oldCloseArrival, newCloseArrival, "CloseArrival");
            dailyChange = dailyChange.plus(DailyChange.Restriction);
        }

        if (!ObjectUtils.equals(oldCloseDeparture, newCloseDeparture)) {
            AvailLogs.log(hotelCode, dailyRoomCategory, "RestrictionChange", oldCloseDeparture, newCloseDeparture, "CloseDeparture");
            dailyChange = dailyChange.plus(DailyChange.Restriction);
        }
        if (!ObjectUtils.equals(oldMinLos, newMinLos)) {
            AvailLogs.log(hotelCode, dailyRoomCategory, "RestrictionChange", oldMinLos, newMinLos, "MinLos");
            dailyChange = dailyChange.plus(DailyChange.Restriction);
        }

        if (!ObjectUtils.equals(oldMaxLos, newMaxLos)) {
            AvailLogs.log(hotelCode, dailyRoomCategory, "RestrictionChange", oldMaxLos, newMaxLos, "MaxLos");
            dailyChange = dailyChange.plus(DailyChange.Restriction);
        }

        // Advance-day differences are only logged here, and only when the new limit is set.
        // Whether they add to the result is decided by the availability check below.
        if(newMinAdvDay != null){
	        if (!ObjectUtils.equals(oldMinAdvDay, newMinAdvDay)) {
	            AvailLogs.log(hotelCode, dailyRoomCategory, "RestrictionChange", oldMinAdvDay, newMinAdvDay, "MinAdvDay");
	        }
        }

        if(newMaxAdvDay != null){
	        if (!ObjectUtils.equals(oldMaxAdvDay, newMaxAdvDay)) {
	            AvailLogs.log(hotelCode, dailyRoomCategory, "RestrictionChange", oldMaxAdvDay, newMaxAdvDay, "MaxAdvDay");
	        }
        }

        // AdvDay Check
        boolean isAffectedByAdvDayChange = isAffectedByAdvDayChange(dailyRoomCategory.getCheckIn(), oldMinAdvDay, oldMaxAdvDay, newMinAdvDay, newMaxAdvDay);
        // An advance-day edit adds Inventory only when it changes whether this check-in date is
        // bookable today. For a check-in 20 days out, min moving from 5 to 10 keeps it open (20 is
        // not below 11), so nothing is added.
        if(isAffectedByAdvDayChange){
            dailyChange = dailyChange.plus(DailyChange.Inventory);
            AvailLogs.log(hotelCode, dailyRoomCategory, "InventoryChange",
                    MessageFormat.format("[{0},{1}]", oldMinAdvDay, oldMaxAdvDay), MessageFormat.format("[{0},{1}]", newMinAdvDay, newMaxAdvDay), "AdvDay");
        }

        return dailyChange;
    }

    /**
     * Identical old and new limits return false at once. Otherwise the result is true only if the
     * date moves between bookable and not bookable, so an edit that keeps it closed either way is
     * ignored. Null and zero are unequal to equals, but both mean no limit, so switching between
     * them gives false.
     */
    protected boolean isAffectedByAdvDayChange(LocalDate checkIn, Integer minAdvDayOld, Integer maxAdvDayOld, Integer minAdvDayNew, Integer maxAdvDayNew){

        if(ObjectUtils.equals(minAdvDayOld, minAdvDayNew) && ObjectUtils.equals(maxAdvDayOld, maxAdvDayNew)){
            return false;
        }

        boolean isAvailableOld = isAvailableByAdvDay(checkIn, minAdvDayOld, maxAdvDayOld);
        boolean isAvailableNew = isAvailableByAdvDay(checkIn, minAdvDayNew, maxAdvDayNew);

        return isAvailableOld != isAvailableNew;
    }

    /**
     * Bookable only when advDay is strictly greater than a set min and strictly less than a set
     * max. Dates before today give a negative advDay and fail any positive min.
     */
    protected boolean isAvailableByAdvDay(LocalDate checkIn, Integer minAdvDay, Integer maxAdvDay){

        // days from today until check-in; a zero limit means no limit
        int advDay = Days.daysBetween(now(), checkIn).getDays();

        if(minAdvDay != null && minAdvDay != 0){
        // With min 2 and max 10, check-ins 3 through 9 days ahead pass. A check-in 2 days ahead
        // fails here because 2 < 3, and one 10 days ahead fails below because 10 > 9.
        if(advDay < minAdvDay + 1){
            return false;
        }
        }
        if(maxAdvDay != null && maxAdvDay != 0){
        if(advDay > maxAdvDay - 1){
            return false;
        }
        }
        return true;
    }

    /**
     * Today in the JVM default time zone; protected, so a subclass can supply a fixed date to both
     * availability checks.
     */
    protected LocalDate now(){

        return new LocalDate();
    }

    @Override
    protected String getTimestamp(AvailStatusChangeRS changeRS) {

        // A missing response gives a null timestamp instead of an exception.
        if(changeRS != null){
            return changeRS.getTimestamp();
        }
        return null;
    }
}
