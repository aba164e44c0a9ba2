/*
 * Builds availability caches in a map keyed by stay span and serves them to the room-stays
 * translator through a cache service from AvailabilityCacheJobTest. It then checks the room stays
 * that a date-range translation and a change translation produce. Each test fills the map with
 * cache() before calling translator(), and every category is stored under the rate plan BAR.
 */
package com.quasavex.nuke.common.adapter.ari;

import static com.quasavex.nuke.common.adapter.ari.AvailabilityCacheJobTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.RoomRate;
import com.quasavex.nuke.ari.model.RoomStay;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.server.NukeARIRoomStaysTranslatorImpl;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfiguration;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfigurationLoader;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;

/** Rules of the ARI retrieve API: which cached stays become room stays and how their rates are laid out. */
public class RoomStaysTranslationTest {

    /**
     * The same zone goes into the hotel configuration handed to the translator, so TODAY and that
     * configuration use one zone.
     */
    private static final DateTimeZone ZONE = DateTimeZone.forOffsetHours(14);
    private static final LocalDate TODAY = new LocalDate(ZONE);

    /**
     * JUnit 4 makes a new test instance per test, so each test starts with an empty map.
     */
    private final Map<StaySpan, AvailabilityCache> caches = Maps.newHashMap();

    /**
     * Finds or creates the cache for (checkIn, los), so several room types on one span share a
     * single cache. A second call with the same span and room type replaces the earlier value.
     */
    private void cache(LocalDate checkIn, int los, String roomType, RoomCategoryValue value) {
        StaySpan span = new StaySpan(checkIn, los);
        AvailabilityCache cache = caches.get(span);
        if (cache == null) {
            cache = new AvailabilityCache();
            cache.setCheckIn(checkIn);
            cache.setLos(los);
            caches.put(span, cache);
        }
        cache.getAvailabilities().put(new RoomCategory(roomType, "BAR"), value);
    }

    private NukeARIRoomStaysTranslatorImpl translator() {
        NukeARIRoomStaysTranslatorImpl translator = new NukeARIRoomStaysTranslatorImpl();
        // Every hotel code gets the same configuration, with USD as currency and ZONE as time
        // zone.
        translator.setHotelConfigurationLoader(new HotelConfigurationLoader() {
            public HotelConfiguration load(String hotelCode) {
                return new HotelConfiguration("USD", 2, ZONE);
            }
        });
        translator.setAvailabilityCacheService(AvailabilityCacheJobTest.cacheService(caches));
        return translator;
    }

    @Test
    public void pastStaysLongStaysAndEmptyCategoriesAreLeftOut() {
        // Only the SGL category should survive: the stay before today, the three-night stay and
        // the DBL with no count or price are each dropped. The two one-night TODAY calls share one
        // cache.
        cache(TODAY.minusDays(1), 1, "DBL", value(3, "100", 1));
        cache(TODAY, 3, "DBL", value(3, "100", 3));
        cache(TODAY, 1, "DBL", value(null, null, 0));
        cache(TODAY, 1, "SGL", value(4, null, 0));

        // The range reaches back to yesterday, so the past stay lies inside it and must be left
        // out for being in the past.
        AvailabilityUpdate update = translator().translate("H1", TODAY.minusDays(1), TODAY);
        assertEquals(1, update.getRoomStays().size());
        RoomStay stay = update.getRoomStays().get(0);
        assertEquals("SGL", stay.getRoomTypeCode());
        assertEquals(Integer.valueOf(4), stay.getRoomCount());
        // A category with a room count but no price still yields a stay, just without rates.
        assertTrue(stay.getRoomRates().isEmpty());
    }

    @Test
    public void ratesAreLaidOutPerNightWithOneRatePerOccupancy() {
        RoomCategoryValue value = value(2, "100", 2);
        // Both puts use occupancy 2. The test expects them back as the second-guest rates of night
        // 1 and night 2, in put order.
        value.getOccupancyRates().put(2, new Rate(new BigDecimal("150"), null));
        value.getOccupancyRates().put(2, new Rate(new BigDecimal("160"), null));
        cache(TODAY, 2, "DBL", value);

        RoomStay stay = translator().translate("H1", TODAY, TODAY).getRoomStays().get(0);
        Map<Object, BigDecimal> secondGuest = Maps.newHashMap();
        for (RoomRate roomRate : stay.getRoomRates()) {
            assertEquals("USD", roomRate.getOccupancyRate().getCurrencyCode());
            assertEquals(2, roomRate.getOccupancyRate().getRates().size());
            // Keys the second-guest amount (index 1) by the first day of each room rate, so night
            // 1 should map to 150 and night 2 to 160.
            secondGuest.put(roomRate.getDays().iterator().next(), roomRate.getOccupancyRate().getRates().get(1).getAmountBeforeTax());
        }
        assertEquals(ImmutableMap.<Object, BigDecimal> of(1, new BigDecimal("150"), 2, new BigDecimal("160")), secondGuest);
    }

    @Test
    public void changeTranslationKeepsOnlyChangedCategories() {
        cache(TODAY, 1, "DBL", value(3, "100", 1));
        cache(TODAY, 1, "SGL", value(4, "90", 1));

        // A category marked None is left out even though its cache holds a value; only the
        // Inventory change comes through.
        AvailabilityUpdate update = translator().translate("H1", ImmutableMap.of(
                new AvailabilityRoomCategory(TODAY, 1, "DBL", "BAR"), AvailabilityChange.None,
                new AvailabilityRoomCategory(TODAY, 1, "SGL", "BAR"), AvailabilityChange.Inventory));
        assertEquals(1, update.getRoomStays().size());
        assertEquals("SGL", update.getRoomStays().get(0).getRoomTypeCode());
    }
}
