/*
 * Checks how the calculator turns per-night daily caches into per-stay values, each keyed by
 * check-in date, length of stay, room type and rate plan, and how it extends occupancy rates. Each
 * stay test builds one cache per night, runs getRoomCategoryValues for a single check-in, and
 * reads the result for stays of one to three nights. Every night has one room count, a close flag,
 * an optional minimum stay and the same one-adult rate. A fixed hotel setting supplies the maximum
 * stay and occupancy.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.service;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSetting;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Daily cache -> LOS availability: a stay of n nights sells the fewest rooms of its nights,
 * and none when a night is closed or the stay breaks a length-of-stay rule.
 */
public class DailyCacheCaculatorImplTest {

    private static final LocalDate DAY = new LocalDate(2030, 3, 1);
    private static final RoomCategory CATEGORY = new RoomCategory("KING", "BAR");

    @Test
    public void stayAllotmentIsTheFewestRoomsOfItsOpenNights() {
        Map<LocalDate, DailyCache> caches = Maps.newHashMap();
        // Night one has 5 open rooms, night two has 3 open rooms, and night three is closed with 9
        // rooms.
        caches.put(DAY, cache(DAY, 5, false, null));
        caches.put(DAY.plusDays(1), cache(DAY.plusDays(1), 3, false, null));
        caches.put(DAY.plusDays(2), cache(DAY.plusDays(2), 9, true, null));

        Map<AvailabilityRoomCategory, RoomCategoryValue> values = calculate(caches);

        // A one-night stay sees only night one, so it gets 5.
        assertEquals(Integer.valueOf(5), allotment(values, 1));
        // A two-night stay gets min(5, 3) = 3.
        assertEquals(Integer.valueOf(3), allotment(values, 2));
        // The three-night stay includes the closed night, so it gets 0 even though that night has
        // 9 rooms.
        assertEquals(Integer.valueOf(0), allotment(values, 3));
        // The one-adult entry of the two-night stay holds two items, which matches its two nights.
        assertEquals(2, values.get(key(2)).getOccupancyRates().get(1).size());
    }

    @Test
    public void stayShorterThanMinLosIsNotSold() {
        Map<LocalDate, DailyCache> caches = Maps.newHashMap();
        // Only the check-in night has a minimum stay of two nights.
        caches.put(DAY, cache(DAY, 5, false, 2));
        caches.put(DAY.plusDays(1), cache(DAY.plusDays(1), 4, false, null));

        Map<AvailabilityRoomCategory, RoomCategoryValue> values = calculate(caches);

        // The one-night stay breaks the two-night minimum, so it sells nothing even with 5 rooms.
        assertEquals(Integer.valueOf(0), allotment(values, 1));
        // The two-night stay meets the minimum and gets min(5, 4) = 4.
        assertEquals(Integer.valueOf(4), allotment(values, 2));
    }

    @Test
    public void extraAdultsArePricedFromTheHighestPricedOccupancy() {
        Rate two = new Rate(new BigDecimal("200"), new BigDecimal("220"));
        Rate three = new Rate(new BigDecimal("300"), new BigDecimal("330"));

        // Extends the 2- and 3-adult rates up to 4 adults with an extra-adult amount of 10; the
        // fourth argument is left null.
        Map<Integer, Rate> rates = new DailyCacheCaculatorImpl().calcFullOccupancyRates(ImmutableMap.of(2, two, 3, three), BigDecimal.TEN, null, 4);

        // An occupancy that already has a rate keeps it unchanged.
        assertEquals(three, rates.get(3));
        // The 4-adult rate is the 3-adult rate plus 10 on each amount: 300 + 10 = 310 and 330 + 10
        // = 340.
        assertEquals(new Rate(new BigDecimal("310"), new BigDecimal("340")), rates.get(4));
    }

    private static Map<AvailabilityRoomCategory, RoomCategoryValue> calculate(Map<LocalDate, DailyCache> caches) {
        // Only one check-in is asked for: DAY for the KING/BAR category.
        SetMultimap<RoomCategory, LocalDate> checkIns = HashMultimap.create();
        checkIns.put(CATEGORY, DAY);
        // The hotel code matches the one stored in each cache built by cache().
        return new DailyCacheCaculatorImpl().getRoomCategoryValues("H1", checkIns, caches, new Setting());
    }

    private static Integer allotment(Map<AvailabilityRoomCategory, RoomCategoryValue> values, int los) {
        // Throws NullPointerException if the calculator produced no value for that length of stay.
        return values.get(key(los)).getAllotment();
    }

    private static AvailabilityRoomCategory key(int los) {
        // Every key uses DAY as its check-in, so los alone picks the stay.
        return new AvailabilityRoomCategory(DAY, los, "KING", "BAR");
    }

    private static DailyCache cache(LocalDate date, int rooms, boolean close, Integer minLos) {
        // Every night carries the same one-adult rate of 100/110, so only room count, close flag
        // and minimum stay vary between nights.
        DailyCacheValue value = DailyCacheValue.forOnlyRates(ImmutableMap.of(1, new Rate(new BigDecimal("100"), new BigDecimal("110"))));
        value.setRoomCount(rooms);
        value.setClose(close);
        value.setMinLos(minLos);
        DailyCache cache = new DailyCache();
        cache.setHotelCode("H1");
        cache.setCheckIn(date);
        cache.getValues().put(CATEGORY, value);
        return cache;
    }

    /**
     * A hotel setting with fixed answers that don't depend on the clock, apart from the current
     * time.
     */
    private static class Setting implements HotelSetting {
        public LocalDate getHotelLocalDate(DateTime dateTime) {
            return dateTime.toLocalDate();
        }

        public DateTime getHotelNowTime() {
            return new DateTime();
        }

        public int getAdvanceDays(LocalDate checkIn) {
            return 30;
        }

        public String getHotelCode() {
            return "H1";
        }

        public String getTimeZone() {
            return "UTC";
        }

        /**
         * The tests read stays of up to three nights, which matches this maximum.
         */
        public Integer getMaxLos() {
            return 3;
        }

        public int getMaxOccupancyByRoomTypeCode(String roomTypeCode) {
            // Every room type reports a maximum occupancy of one adult.
            return 1;
        }
    }
}
