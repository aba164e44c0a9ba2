/*
 * Builds the AvailabilityUpdate sent for one hotel from a map of changed room categories, taking
 * room counts and rates from cached availability rather than from the change values. It loads the
 * cache for each check-in date in the map in one call and reads the hotel configuration for
 * today's date, maximum length of stay and currency. It then makes one RoomStay for each category
 * whose change counts and whose stay span and room category are found in the cache, adding
 * per-night rates when the cache holds them.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.support;

import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.DateSpan;
import com.quasavex.dswitch.ari.model.OccupancyRate;
import com.quasavex.dswitch.ari.model.RoomRate;
import com.quasavex.dswitch.ari.model.RoomStay;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.adapter.ari.avail.cache.service.AvailabilityCacheService;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.update.ARIRoomStaysTranslator;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfiguration;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfigurationLoader;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ARIRoomStaysTranslatorImpl implements ARIRoomStaysTranslator {

    private AvailabilityCacheService availabilityCacheService;

    private HotelConfigurationLoader hotelConfigurationLoader;

    @Override
    public AvailabilityUpdate translate(String hotelCode,
            Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges, String channelCode) {
        Map<StaySpan, AvailabilityCache> availabilityCaches = loadAvailabilityCache(hotelCode, availabilityChanges);
        HotelConfiguration hotelConfiguration = hotelConfigurationLoader.load(hotelCode);
        // Today's date as the hotel configuration derives it from the current time; check-ins
        // before it are skipped.
        LocalDate today = hotelConfiguration.getHotelLocalDate(new DateTime());
        List<RoomStay> roomStays = Lists.newArrayList();
        AvailabilityCache availabilityCache;
        for (Map.Entry<AvailabilityRoomCategory, AvailabilityChange> changeEntry : availabilityChanges.entrySet()) {
            AvailabilityChange availabilityChange = changeEntry.getValue();
            AvailabilityRoomCategory availabilityKey = changeEntry.getKey();
            // Skips null or None changes, stays longer than the hotel maximum (with max 7, los 8
            // is dropped and los 7 kept) and check-ins before today; a check-in equal to today is
            // kept.
            if (availabilityChange == null || AvailabilityChange.None.equals(availabilityChange)
                    || availabilityKey.getLos() > hotelConfiguration.getMaxLos() || availabilityKey.getCheckIn().isBefore(today)) {
                continue;
            }

            String roomTypeCode = availabilityKey.getRoomTypeCode();
            String ratePlanCode = availabilityKey.getRatePlanCode();
            StaySpan staySpan = new StaySpan(availabilityKey.getCheckIn(), availabilityKey.getLos());
            // The cache is keyed by check-in and length of stay, so a loaded day without an entry
            // for this length skips the category.
            availabilityCache = availabilityCaches.get(staySpan);
            if (availabilityCache == null) {
                continue;
            }
            
            Map<RoomCategory, RoomCategoryValue> cacheValues = availabilityCache.getAvailabilities();
            if (cacheValues == null || cacheValues.isEmpty()) {
                continue;
            }
            
            RoomCategory roomCategory = new RoomCategory(roomTypeCode, ratePlanCode);
            RoomCategoryValue availabilityCategoryValue = cacheValues.get(roomCategory);
            if (availabilityCategoryValue == null) {
                continue;
            }

            RoomStay roomStay = new RoomStay();
            // Check-in and length are read from the cache entry, which matches the change key
            // because it was found by that key's span.
            roomStay.setDateSpan(DateSpan.same(availabilityCache.getCheckIn()));
            roomStay.setRoomCount(availabilityCategoryValue.getAllotment());
            roomStay.setLengthOfStay(availabilityCache.getLos());
            roomStay.setRoomTypeCode(roomTypeCode);
            roomStay.setRatePlanCode(ratePlanCode);

            ListMultimap<Integer, Rate> occupancyRates = availabilityCategoryValue.getOccupancyRates();
            // Rates are attached only when the cache holds some; if they don't fit the stay,
            // convertToRoomRates returns null and that null is set as the room rates.
            if (!occupancyRates.isEmpty()) {
                List<RoomRate> roomRates = convertToRoomRates(occupancyRates, staySpan, hotelConfiguration);
                roomStay.setRoomRates(roomRates);
            }
            roomStays.add(roomStay);
        }

        AvailabilityUpdate availabilityUpdate = new AvailabilityUpdate(hotelCode, roomStays);
        return availabilityUpdate;
    }

    /**
     * Turns per-occupancy lists of nightly rates into one RoomRate per night index, each holding
     * an OccupancyRate in the hotel currency with one Rate per occupancy. Key 0 is used only when
     * it is the highest key; otherwise occupancies run from 1 to the highest key. Returns null as
     * soon as one occupancy's list length differs from the length of stay, which includes a gap
     * such as keys 1 and 3, since key 2 gives an empty list. Example: los 2 with occupancies 1 and
     * 2 gives RoomRates for nights 1 and 2, each with rates for 1 and 2 guests.
     */
    private List<RoomRate> convertToRoomRates(ListMultimap<Integer, Rate> occupancyRates, StaySpan staySpan,
            HotelConfiguration hotelConfiguration) {
        Map<Integer, RoomRate> mapByLosIndex = Maps.newHashMap();
        // The only caller passes a non-empty multimap, so max has a key to return.
        int maxOccupancy = Collections.max(occupancyRates.keySet());
        for (int occupancy = maxOccupancy == 0 ? 0 : 1; occupancy <= maxOccupancy; occupancy++) {
            List<Rate> dailyRates = occupancyRates.get(occupancy);
            if (staySpan.getLos() != dailyRates.size()) {
                // daily rates should match staySpan
                return null;
            }
            for (int losIndex = 1; losIndex <= staySpan.getLos(); losIndex++) {
                RoomRate roomRate = mapByLosIndex.get(losIndex);
                if (roomRate == null) {
                    List<com.quasavex.dswitch.ari.model.Rate> rates = Lists.newArrayList();
                    OccupancyRate occupancyRate = new OccupancyRate(hotelConfiguration.getCurrencyCode(), rates);
                    roomRate = new RoomRate(occupancyRate, new Integer[] { losIndex });
                    mapByLosIndex.put(losIndex, roomRate);
                }
                // Occupancy 0 is sent without a guest count.
                Integer guestCount = occupancy == 0 ? null : occupancy;
                // Night losIndex takes list element losIndex - 1, so night 1 uses the first rate.
                com.quasavex.dswitch.ari.model.Rate rate = new com.quasavex.dswitch.ari.model.Rate(dailyRates.get(losIndex - 1)
                        .getBeforeTax(), dailyRates.get(losIndex - 1).getAfterTax(), guestCount);
                roomRate.getOccupancyRate().getRates().add(rate);
            }
        }

        // The order of the list follows HashMap iteration, which Java does not promise to be night
        // order.
        return Lists.newArrayList(mapByLosIndex.values());
    }

    /**
     * Collects the distinct check-in dates of all keys, including ones translate later skips, and
     * loads their cache entries in one call.
     */
    private Map<StaySpan, AvailabilityCache> loadAvailabilityCache(String hotelCode,
            Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges) {
        Set<LocalDate> days = Sets.newHashSet();
        for (AvailabilityRoomCategory availabilityKey : availabilityChanges.keySet()) {
            days.add(availabilityKey.getCheckIn());
        }
        return availabilityCacheService.load(hotelCode, days);
    }

    public void setAvailabilityCacheService(AvailabilityCacheService availabilityCacheService) {
        this.availabilityCacheService = availabilityCacheService;
    }

    public void setHotelConfigurationLoader(HotelConfigurationLoader hotelConfigurationLoader) {
        this.hotelConfigurationLoader = hotelConfigurationLoader;
    }

}
