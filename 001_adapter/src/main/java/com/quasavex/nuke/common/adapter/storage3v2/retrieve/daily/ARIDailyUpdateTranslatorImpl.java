/*
 * Builds a hotel's DailyUpdate from stored daily records, either for the days and room categories
 * in a change map or for a date range narrowed by room type and rate plan codes. Both paths load
 * StorageDaily records through StorageDailyLoader, convert them with StorageUtils into a map keyed
 * by DailyRoomCategory, prune that map, pass it to the SingleDailyUpdateTranslator, and prune the
 * resulting updates again. The change-driven path also blanks room count, rate or restrictions on
 * each update according to which parts its DailyChange contains. Both collaborators are injected
 * by setter and must be set before translate is called.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily;

import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.SingleDailyUpdate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.StorageDailyLoader;
import com.quasavex.nuke.common.adapter.storage3v2.utils.StorageUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Required;

public class ARIDailyUpdateTranslatorImpl implements ARIDailyUpdateTranslator {

    private StorageDailyLoader storageDailyLoader;

    private SingleDailyUpdateTranslator singleDailyUpdateTranslator;

    @Override
    public DailyUpdate translate(String hotelCode, Map<DailyRoomCategory, DailyChange> dailyChanges) {
        // Null or empty changes return an empty update without touching storage; this guard also
        // keeps getDateSpan from calling Collections.min on an empty set, which would throw.
        if (MapUtils.isEmpty(dailyChanges)) {
            return new DailyUpdate(hotelCode, Lists.<SingleDailyUpdate> newArrayList());
        }

        // One contiguous range covers every changed check-in day, so unchanged days inside the
        // range are loaded too and have to be pruned by filterByDailyChanges.
        DateSpan dateSpan = getDateSpan(dailyChanges);
        Map<DailyRoomCategory, StorageDaily> storageDailyMap =
                        StorageUtils.convert(storageDailyLoader.load(hotelCode, dateSpan.getStart(), dateSpan.getEnd()));

        filterByDailyChanges(storageDailyMap, dailyChanges);
        List<SingleDailyUpdate> singleDailyUpdates = translateSingleDailyUpdates(hotelCode, storageDailyMap);
        // The translator's list is replaced by clones, each keeping only the parts its DailyChange
        // names.
        singleDailyUpdates = filterSingleDailyUpdatesByDailyChanges(singleDailyUpdates, dailyChanges);
        return new DailyUpdate(hotelCode, singleDailyUpdates);
    }

    protected List<SingleDailyUpdate> filterSingleDailyUpdatesByDailyChanges(List<SingleDailyUpdate> singleDailyUpdates,
                    Map<DailyRoomCategory, DailyChange> dailyChanges) {
        List<SingleDailyUpdate> filterSingleDailyUpdates = Lists.newArrayList();
        for (SingleDailyUpdate singleDailyUpdate : singleDailyUpdates) {
            DailyRoomCategory dailyKey =
                            new DailyRoomCategory(singleDailyUpdate.getDateSpan().getStart(), singleDailyUpdate.getRoomTypeCode(), singleDailyUpdate.getRatePlanCode());

            // The key is rebuilt from the update's start day, room type code and rate plan code to
            // find the change recorded for that same cell.
            DailyChange dailyChange = dailyChanges.get(dailyKey);

            // Fields are nulled on the object returned by clone() rather than on the element from
            // the input list.
            SingleDailyUpdate newSingleDailyUpdate = singleDailyUpdate.clone();
            // For a change that contains Rate but neither Inventory nor Restriction, the copy
            // keeps its occupancy rate and loses room count and restrictions.
            if (!dailyChange.isContain(DailyChange.Inventory)) {
                newSingleDailyUpdate.setRoomCount(null);
            }

            if (!dailyChange.isContain(DailyChange.Rate)) {
                newSingleDailyUpdate.setOccupancyRate(null);
            }

            if (!dailyChange.isContain(DailyChange.Restriction)) {
                newSingleDailyUpdate.setRestrictions(null);
            }

            filterSingleDailyUpdates.add(newSingleDailyUpdate);
        }

        return filterSingleDailyUpdates;
    }

    @Override
    public DailyUpdate translate(String hotelCode, LocalDate start, LocalDate end, Set<String> roomTypeCodes, Set<String> ratePlanCodes) {
        // Unlike the change path, every loaded day in the requested range is kept; only the room
        // type and rate plan filters apply.
        Map<DailyRoomCategory, StorageDaily> storageDailyMap =
                        StorageUtils.convert(storageDailyLoader.load(hotelCode, start, end));

        filterByRoomCategory(storageDailyMap, roomTypeCodes, ratePlanCodes);
        List<SingleDailyUpdate> singleDailyUpdates = translateSingleDailyUpdates(hotelCode, storageDailyMap);
        // Removes from the translator's list in place, so that list must support Iterator.remove;
        // the AbstractSingleDailyUpdateTranslator base returns an ArrayList, which does.
        filterSingleDailyUpdatesByRoomCategory(singleDailyUpdates, roomTypeCodes, ratePlanCodes);
        return new DailyUpdate(hotelCode, singleDailyUpdates);
    }

    protected void filterSingleDailyUpdatesByRoomCategory(List<SingleDailyUpdate> singleDailyUpdates, Set<String> roomTypeCodes, Set<String> ratePlanCodes) {
        if (CollectionUtils.isEmpty(singleDailyUpdates)) {
            return;
        }

        Iterator<SingleDailyUpdate> iterator = singleDailyUpdates.iterator();
        while (iterator.hasNext()) {
            SingleDailyUpdate singleDailyUpdate = iterator.next();
            String roomTypeCode = singleDailyUpdate.getRoomTypeCode();
            String ratePlanCode = singleDailyUpdate.getRatePlanCode();

            if (isInvalidRoomCategory(new RoomCategory(roomTypeCode, ratePlanCode), roomTypeCodes, ratePlanCodes)) {
                iterator.remove();
            }
        }
    }

    protected void filterByRoomCategory(Map<DailyRoomCategory, StorageDaily> storageDailyMap, Set<String> roomTypeCodes, Set<String> ratePlanCodes) {
        if (MapUtils.isEmpty(storageDailyMap)) {
            return;
        }

        Iterator<Map.Entry<DailyRoomCategory, StorageDaily>> iterator = storageDailyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DailyRoomCategory, StorageDaily> entry = iterator.next();

            DailyRoomCategory dailyRoomCategory = entry.getKey();
            if (isInvalidRoomCategory(dailyRoomCategory.getRoomCategory(), roomTypeCodes, ratePlanCodes)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true when a code falls outside a non-empty set; a null or empty set places no limit
     * on that code. With ratePlans {"BAR"} and empty roomTypes, (DBL, BAR) passes and (DBL, PROMO)
     * is rejected.
     */
    protected boolean isInvalidRoomCategory(RoomCategory roomCategory, Set<String> roomTypes, Set<String> ratePlans) {
        if (CollectionUtils.isNotEmpty(ratePlans) && !ratePlans.contains(roomCategory.getRatePlanCode())) {
            return true;
        }
        if (CollectionUtils.isNotEmpty(roomTypes) && !roomTypes.contains(roomCategory.getRoomTypeCode())) {
            return true;
        }
        return false;
    }

    protected List<SingleDailyUpdate> translateSingleDailyUpdates(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap) {
        return singleDailyUpdateTranslator.translate(hotelCode, storageDailyMap);
    }

    /**
     * Drops stored records whose day and category have no entry, or only DailyChange.None, in the
     * change map, so only changed cells are translated; removal goes through the entry-set
     * iterator, so the converted map must be mutable.
     */
    protected void filterByDailyChanges(Map<DailyRoomCategory, StorageDaily> storageDailyMap, Map<DailyRoomCategory, DailyChange> dailyChanges) {
        if (MapUtils.isEmpty(storageDailyMap)) {
            return;
        }

        Iterator<Map.Entry<DailyRoomCategory, StorageDaily>> iterator = storageDailyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DailyRoomCategory, StorageDaily> entry = iterator.next();

            DailyRoomCategory dailyRoomCategory = entry.getKey();
            DailyChange dailyChange = dailyChanges.get(dailyRoomCategory);
            if (dailyChange == null || DailyChange.None.equals(dailyChange)) {
                iterator.remove();
            }
        }
    }

    /**
     * Spans the earliest to the latest distinct check-in day of the keys; check-ins on D+5, D+1
     * and D+3 give D+1 to D+5. The map must be non-empty.
     */
    protected DateSpan getDateSpan(Map<DailyRoomCategory, DailyChange> dailyChanges) {
        Set<LocalDate> days = Sets.newHashSet();
        for (DailyRoomCategory dailyKey : dailyChanges.keySet()) {
            days.add(dailyKey.getCheckIn());
        }

        return new DateSpan(Collections.min(days), Collections.max(days));
    }

    @Required
    public void setSingleDailyUpdateTranslator(SingleDailyUpdateTranslator singleDailyUpdateTranslator) {
        this.singleDailyUpdateTranslator = singleDailyUpdateTranslator;
    }

    @Required
    public void setStorageDailyLoader(StorageDailyLoader storageDailyLoader) {
        this.storageDailyLoader = storageDailyLoader;
    }

}
