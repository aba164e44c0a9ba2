/*
 * Keeps the per-hotel daily rate cache in step with rate change responses fetched through
 * HotelDailyRateChangeService, filling in the hook methods of AbstractFetchAndSyncChangeService.
 * getChangeRS fetches a DailyRateChangeRS and records the hotel's currency on the way. converter
 * turns the response into DailyCache entries keyed by check-in date, and compare reports for each
 * room category whether rates, extra adult or child amounts, or fees differ. preMerge finds fee
 * changes against the old caches, saves availability change logs for every stay covering a changed
 * day and stores the new fees on the Hotel. merge copies the new rates, extras and fees into the
 * old caches.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogService;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Fee;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.DailyRateChangeConverter;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.FetchAndSyncChangeService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSetting;
import com.quasavex.nuke.common.adapter.storage3.log.AvailLogs;
import com.quasavex.nuke.common.adapter.storage3.proxy.HotelDailyRateChangeService;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service("fetchAndSyncRateChangeService")
public class FetchAndSyncRateChangeService extends AbstractFetchAndSyncChangeService<DailyRateChangeRS> implements FetchAndSyncChangeService {

    @Autowired
    protected DailyRateChangeConverter dailyRateChangeConverter;
    @Autowired
    protected AvailabilityChangeLogService availabilityChangeLogService;
    @Autowired
    protected HotelDailyRateChangeService hotelDailyRateChangeService;

    @Override
    protected void merge(Map<LocalDate, DailyCache> oldDailyCaches, Map<LocalDate, DailyCache> newDailyCaches, String hotelCode) {
        // A null or empty map, as converter returns for an empty response, means there is nothing
        // to merge, so the old caches stay as they are.
        if (MapUtils.isEmpty(newDailyCaches)) {
            return;
        }
        for (DailyCache newDailyCache : newDailyCaches.values()) {
            LocalDate checkIn = newDailyCache.getCheckIn();
            // Gets the old cache for this check-in date, or one created for the hotel when the
            // date is absent, so every new date has a target to write into.
            DailyCache dailyCache = createDailyCacheIfNeed(hotelCode, checkIn, oldDailyCaches);
            Map<RoomCategory, DailyCacheValue> dailyCacheValues = dailyCache.getValues();

            Map<RoomCategory, DailyCacheValue> newDailyCacheValues = newDailyCache.getValues();
            // Only room categories present in the new cache are touched; categories that exist
            // only in the old cache keep their values.
            for (RoomCategory roomCategory : newDailyCacheValues.keySet()) {
                DailyCacheValue newDailyCacheValue = newDailyCacheValues.get(roomCategory);
                DailyCacheValue dailyCacheValue = dailyCacheValues.get(roomCategory);
                Map<Integer, Rate> occupRates = newDailyCacheValue.getOccupRates();
                BigDecimal extraChildAmt = newDailyCacheValue.getExtraChildAmt();
                BigDecimal extraAdultAmt = newDailyCacheValue.getExtraAdultAmt();
                Set<Fee> fees = newDailyCacheValue.getFees();
                // With no old value, a fresh one is built from the new rates. Otherwise the
                // existing value's rates, fees and extra amounts are overwritten in place with the
                // new ones.
                if (dailyCacheValue == null) {
                    dailyCacheValue = DailyCacheValue.forOnlyRates(occupRates).updateFees(fees).updateExtraAmt(extraChildAmt, extraAdultAmt);
                } else {
                    dailyCacheValue.updateRates(occupRates).updateFees(fees).updateExtraAmt(extraChildAmt, extraAdultAmt);
                }
                // Needed to store a freshly built value; for an existing value it puts back the
                // same object.
                dailyCacheValues.put(roomCategory, dailyCacheValue);
            }
        }
    }

    /**
     * Compares fees against the old caches while they still hold the old values. Once merge has
     * copied the new fees in, the same comparison would find no change.
     */
    @Override
    protected void preMerge(Map<LocalDate, DailyCache> oldDailyCaches, Map<LocalDate, DailyCache> newDailyCaches,
                            String hotelCode) {
        if (MapUtils.isEmpty(newDailyCaches)) {
            return;
        }

        // feeChangesMap collects, per room category, the check-in dates whose fees changed.
        // changedFees groups the new fees by rate plan code and date for the Hotel record.
        SetMultimap<RoomCategory, LocalDate> feeChangesMap = HashMultimap.create();
        Map<String, SetMultimap<LocalDate, Fee>> changedFees = Maps.newHashMap();
        for (DailyCache newDailyCache : newDailyCaches.values()) {
            LocalDate checkIn = newDailyCache.getCheckIn();
            DailyCache dailyCache = createDailyCacheIfNeed(hotelCode, checkIn, oldDailyCaches);
            Map<RoomCategory, DailyCacheValue> dailyCacheValues = dailyCache.getValues();
            Map<RoomCategory, DailyCacheValue> newDailyCacheValues = newDailyCache.getValues();

            for (RoomCategory roomCategory : newDailyCacheValues.keySet()) {
                DailyCacheValue newDailyCacheValue = newDailyCacheValues.get(roomCategory);
                DailyCacheValue dailyCacheValue = dailyCacheValues.get(roomCategory);
                if (isFeeChanged(dailyCacheValue, newDailyCacheValue)) {
                    feeChangesMap.put(roomCategory, checkIn);

                    String ratePlanCode = roomCategory.getRatePlanCode();
                    SetMultimap<LocalDate, Fee> feeMap = changedFees.get(ratePlanCode);
                    if (feeMap == null) {
                        feeMap = HashMultimap.create();
                        changedFees.put(ratePlanCode, feeMap);
                    }
                    // Fees are kept per rate plan, not per room type, so only the first changed
                    // category of a rate plan fills a date. For example, if two room types of one
                    // plan both change on the same day, the second is skipped. A category whose
                    // new fee set is empty adds nothing, so a later category can still fill that
                    // date.
                    if (CollectionUtils.isEmpty(feeMap.get(checkIn))) {
                        feeMap.putAll(checkIn, newDailyCacheValue.getFees());
                    }
                }
            }
        }

        // Both steps run after the loop so each sees the full set of changes for this batch.
        handleFeeChanges(feeChangesMap, hotelCode);
        updateFeeCaches(changedFees, hotelCode);
    }

    /**
     * Writes the changed fees into the Hotel's daily fee map and saves the Hotel once.
     * replaceValues drops any fees already held for that rate plan and date before adding the new
     * ones, so a fee absent from the new set is removed.
     */
    protected void updateFeeCaches(Map<String, SetMultimap<LocalDate, Fee>> changedFees, String hotelCode) {
        if (MapUtils.isEmpty(changedFees)) {
            return;
        }
        Hotel hotel = hotelService.getHotelByCode(hotelCode);
        Map<String, SetMultimap<LocalDate, Fee>> dailyFees = hotel.getDailyFees();
        for (Map.Entry<String, SetMultimap<LocalDate, Fee>> entry : changedFees.entrySet()) {
            String ratePlanCode = entry.getKey();
            SetMultimap<LocalDate, Fee> feeMap = entry.getValue();
            for (LocalDate checkIn : feeMap.keySet()) {
                Set<Fee> fees = feeMap.get(checkIn);
                SetMultimap<LocalDate, Fee> setMultimap = dailyFees.get(ratePlanCode);
                // The first fees stored for a rate plan code need a new multimap in the hotel's
                // map.
                if (setMultimap == null) {
                    setMultimap = HashMultimap.create();
                    dailyFees.put(ratePlanCode, setMultimap);
                }
                setMultimap.replaceValues(checkIn, fees);
            }

        }

        hotel.setFees(dailyFees);
        hotelService.saveOrUpdateHotel(hotel);
    }

    /**
     * Marks every stay that includes a changed day as a rate change. A stay of stayLos nights that
     * starts offset days before the changed day covers that day only when stayLos is greater than
     * offset. With maxLos 3 and a change on the 10th, this gives check-in on the 10th for 1, 2 and
     * 3 nights, on the 9th for 2 and 3 nights, and on the 8th for 3 nights: six entries. Returns
     * an empty list when availabilityConvertEnable is off or nothing changed.
     */
    protected List<AvailabilityChangeLog> handleFeeChanges(SetMultimap<RoomCategory, LocalDate> feeChangesMap, String hotelCode) {
        if (availabilityConvertEnable && feeChangesMap != null && !feeChangesMap.isEmpty()) {
            HotelSetting hotelSetting = hotelSettingService.getHotelSetting(hotelCode);
            // A hotel with fee changes must have settings. Otherwise Assert throws
            // IllegalArgumentException and no logs are saved.
            Assert.notNull(hotelSetting, "hotelSetting of [" + hotelCode + "] not found");
            int maxLOS = hotelSetting.getMaxLos();

            Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges = Maps.newHashMap();
            for (RoomCategory roomCategory : feeChangesMap.keySet()) {
                Set<LocalDate> changedDays = feeChangesMap.get(roomCategory);
                for (LocalDate changedDay : changedDays) {
                    for (int offset = 0; offset < maxLOS; offset++) {
                        LocalDate checkIn = changedDay.minusDays(offset);
                        for (int stayLos = offset + 1; stayLos <= maxLOS; stayLos++) {
                            AvailabilityRoomCategory availabilityRoomCategory = new AvailabilityRoomCategory(
                                    checkIn, stayLos,
                                    roomCategory.getRoomTypeCode(),
                                    roomCategory.getRatePlanCode());
                            availabilityChanges.put(availabilityRoomCategory, AvailabilityChange.Rate);
                        }
                    }
                }
            }

            // All collected changes are saved in one call, and the resulting logs go back to the
            // caller.
            return availabilityChangeLogService.save(hotelCode, availabilityChanges, true);
        }
        return Lists.newArrayList();
    }

    /**
     * A value present on only one side counts as a fee change, even if its fee set is empty. When
     * both are present, the fee sets are compared with equals.
     */
    protected boolean isFeeChanged(DailyCacheValue oldDailyCacheValue, DailyCacheValue newDailyCacheValue) {
        if (oldDailyCacheValue == null && newDailyCacheValue == null) {
            return false;
        }
        if (oldDailyCacheValue != null && newDailyCacheValue != null) {
            return !oldDailyCacheValue.getFees().equals(newDailyCacheValue.getFees());
        }
        return true;
    }

    @Override
    protected DailyRateChangeRS getChangeRS(String hotelCode, String timestamp, LocalDate start, LocalDate end,
                                            List<String> roomTypeCodes, List<String> ratePlanCodes) {
        DailyRateChangeRS dailyRateChangeRS = hotelDailyRateChangeService.getDailyRateChange(hotelCode, timestamp, start, end, roomTypeCodes,
                ratePlanCodes);
        updateCurrencyCode(hotelCode, dailyRateChangeRS);
        return dailyRateChangeRS;
    }

    /**
     * Takes the currency from the first change DTO only. It sets the currency only on a Hotel that
     * has none yet, so a known currency is never overwritten. A Hotel not found by code is
     * created, given that currency and saved.
     */
    protected void updateCurrencyCode(String hotelCode, DailyRateChangeRS dailyRateChangeRS) {
        if (dailyRateChangeRS == null || CollectionUtils.isEmpty(dailyRateChangeRS.getDailyRateChangesList())) {
            return;
        }
        DailyRateChangeDTO dailyRateChangeDTO = dailyRateChangeRS.getDailyRateChangesList().get(0);

        Hotel hotel = hotelService.getHotelByCode(hotelCode);
        if (hotel == null) {
            hotel = new Hotel(hotelCode);
        }

        if (hotel.getCurrencyCode() == null) {
            hotel.setCurrencyCode(dailyRateChangeDTO.getCurrency());
            hotelService.saveOrUpdateHotel(hotel);
        }
    }

    /**
     * Returns null rather than an empty map for a missing or empty response; merge and preMerge
     * treat that as no change.
     */
    @Override
    protected Map<LocalDate, DailyCache> converter(String hotelCode, DailyRateChangeRS rs) {
        if (rs == null || CollectionUtils.isEmpty(rs.getDailyRateChangesList())) {
            return null;
        }
        return dailyRateChangeConverter.converter(hotelCode, rs.getDailyRateChangesList());
    }

    @Override
    protected String getTimestamp(DailyRateChangeRS changeRS) {
        if (changeRS != null) {
            return changeRS.getTimestamp();
        }
        return null;
    }

    /**
     * A missing new value is never a change. A missing old value is compared as empty rates, empty
     * fees and null extra amounts. For example, new occupancy rates {2: rate} with no old value
     * give Rate. Each differing part is logged separately, and any one of them makes the result
     * Rate.
     */
    @Override
    protected DailyChange compare(DailyCacheValue oldDailyCacheValue, DailyCacheValue newDailyCacheValue, String hotelCode,
                                  DailyRoomCategory dailyRoomCategory) {
        if (newDailyCacheValue == null) {
            return DailyChange.None;
        }

        Map<Integer, Rate> oldOccupRates = Maps.newHashMap();
        BigDecimal oldExtraAdultAmt = null;
        BigDecimal oldExtraChildAmt = null;
        Set<Fee> oldFees = Sets.newHashSet();
        if (oldDailyCacheValue != null) {
            oldOccupRates = oldDailyCacheValue.getOccupRates();
            oldFees = oldDailyCacheValue.getFees();
            oldExtraAdultAmt = oldDailyCacheValue.getExtraAdultAmt();
            oldExtraChildAmt = oldDailyCacheValue.getExtraChildAmt();
        }
        Map<Integer, Rate> newOccupRates = Maps.newHashMap();
        BigDecimal newExtraAdultAmt = null;
        BigDecimal newExtraChildAmt = null;
        Set<Fee> newFees = Sets.newHashSet();
        if (newDailyCacheValue != null) {
            newOccupRates = newDailyCacheValue.getOccupRates();
            newFees = newDailyCacheValue.getFees();
            newExtraAdultAmt = newDailyCacheValue.getExtraAdultAmt();
            newExtraChildAmt = newDailyCacheValue.getExtraChildAmt();
        }

        DailyChange dailyChange = DailyChange.None;
        if (!ObjectUtils.equals(oldOccupRates, newOccupRates)) {
            AvailLogs.logOccupRatesChange(hotelCode, dailyRoomCategory, oldOccupRates, newOccupRates);
            dailyChange = DailyChange.Rate;
        }
        if (!ObjectUtils.equals(oldExtraAdultAmt, newExtraAdultAmt)) {
            AvailLogs.logExtraAdultRateChange(hotelCode, dailyRoomCategory, oldExtraAdultAmt, newExtraAdultAmt);
            dailyChange = DailyChange.Rate;
        }
        if (!ObjectUtils.equals(oldExtraChildAmt, newExtraChildAmt)) {
            AvailLogs.logExtraChildRateChange(hotelCode, dailyRoomCategory, oldExtraChildAmt, newExtraChildAmt);
            dailyChange = DailyChange.Rate;
        }

        if (!ObjectUtils.equals(oldFees, newFees)) {
            AvailLogs.logFeeChange(hotelCode, dailyRoomCategory, oldFees, newFees);
            dailyChange = DailyChange.Rate;
        }

        return dailyChange;
    }
}
