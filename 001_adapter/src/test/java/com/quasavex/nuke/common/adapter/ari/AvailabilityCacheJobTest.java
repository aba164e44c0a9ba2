/*
 * Runs the availability flow end to end on the MariaDB session factory, each step in its own
 * transaction. The compare service checks new values against the availability cache and logs the
 * changes. The change log service merges the logs written since an instant. The translator serves
 * room stays from the cache. value and cacheService are also used by AvailabilityChangeRulesTest,
 * which needs no database.
 */
package com.quasavex.nuke.common.adapter.ari;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.RoomRate;
import com.quasavex.nuke.ari.model.RoomStay;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.adapter.ari.avail.cache.service.AvailabilityCacheDaoImpl;
import com.quasavex.nuke.common.adapter.ari.avail.cache.service.AvailabilityCacheService;
import com.quasavex.nuke.common.adapter.ari.avail.cache.service.AvailabilityCacheServiceImpl;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogDaoImpl;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogServiceImpl;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.AvailabilityCacheCompareServiceImpl;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.server.NukeARIRoomStaysTranslatorImpl;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfiguration;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfigurationLoader;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.hibernate.SessionFactory;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Availability compare + retrieve API: compare against the availability cache, log and merge the changes, serve room stays from the cache. */
public class AvailabilityCacheJobTest {

    /**
     * Opened once for the class, with the two entity classes the services store.
     */
    private static SessionFactory sessionFactory;

    @BeforeClass
    public static void open() throws Exception {
        sessionFactory = AriDatabase.open(AvailabilityCache.class, AvailabilityChangeLog.class);
    }

    @AfterClass
    public static void close() {
        sessionFactory.close();
    }

    /**
     * Puts nights copies of one rate under key 1, the second amount being the amount plus 10; for
     * example 100 gives 100 and 110. nights 0 gives no rates, and a null allotment leaves it
     * unset, which the tests use to stand for values missing from an update.
     */
    static RoomCategoryValue value(Integer allotment, String amount, int nights) {
        ListMultimap<Integer, Rate> rates = LinkedListMultimap.create();
        for (int i = 0; i < nights; i++) {
            rates.put(1, new Rate(new BigDecimal(amount), new BigDecimal(amount).add(BigDecimal.TEN)));
        }
        return new RoomCategoryValue(allotment, rates);
    }

    /** An in-memory cache: every load answers all stays, stores are put back. */
    static AvailabilityCacheService cacheService(final Map<StaySpan, AvailabilityCache> caches) {
        // Each load ignores hotel and dates and returns a copy of the whole map, so nothing
        // reaches the map until storeCache. storeCache keys each cache by check-in and length of
        // stay and replaces any entry with the same span.
        return new AvailabilityCacheService() {
            public Map<StaySpan, AvailabilityCache> load(String hotelCode, LocalDate start, LocalDate end) {
                return Maps.newHashMap(caches);
            }

            public Map<StaySpan, AvailabilityCache> load(String hotelCode, Collection<LocalDate> dateList) {
                return Maps.newHashMap(caches);
            }

            public void storeCache(Collection<AvailabilityCache> availabilityCaches) {
                for (AvailabilityCache each : availabilityCaches) {
                    caches.put(new StaySpan(each.getCheckIn(), each.getLos()), each);
                }
            }

            // Does nothing, so entries are never removed.
            public void clearExpired(String hotelCode, LocalDate maxCheckIn, int maxResult) {
            }
        };
    }

    @Test
    public void changesAreLoggedMergedAndServedFromTheCache() throws Exception {
        AvailabilityCacheDaoImpl cacheDao = new AvailabilityCacheDaoImpl();
        cacheDao.setSessionFactory(sessionFactory);
        AvailabilityCacheServiceImpl cacheService = new AvailabilityCacheServiceImpl();
        cacheService.setAvailabilityCacheDao(cacheDao);
        AvailabilityChangeLogDaoImpl changeDao = new AvailabilityChangeLogDaoImpl();
        changeDao.setSessionFactory(sessionFactory);
        final AvailabilityChangeLogServiceImpl changeService = new AvailabilityChangeLogServiceImpl();
        changeService.setAvailabilityChangeDao(changeDao);
        final AvailabilityCacheCompareServiceImpl compareService = new AvailabilityCacheCompareServiceImpl();
        compareService.setAvailabilityCacheService(cacheService);
        compareService.setAvailabilityChangeLogService(changeService);
        final NukeARIRoomStaysTranslatorImpl translator = new NukeARIRoomStaysTranslatorImpl();
        translator.setAvailabilityCacheService(cacheService);
        translator.setHotelConfigurationLoader(new HotelConfigurationLoader() {
            @Override
            public HotelConfiguration load(String hotelCode) {
                // Every hotel gets EUR, a longest stay of 7 nights and UTC, so each rate is
                // expected in EUR and the 2-night stay is within the limit.
                return new HotelConfiguration("EUR", 7, DateTimeZone.UTC);
            }
        });

        // The nanoTime suffix keeps rows from earlier runs in the shared database out of this
        // hotel's cache and logs.
        final String hotel = "ARI" + System.nanoTime();
        final LocalDate checkIn = new LocalDate().plusDays(3);
        final AvailabilityRoomCategory category = new AvailabilityRoomCategory(checkIn, 2, "DBL", "BAR");
        // Set one second before the compares, so findChanges picks up both logs written below.
        final long since = System.currentTimeMillis() - 1000;

        List<AvailabilityChangeLog> first = AriDatabase.inTransaction(sessionFactory, new Callable<List<AvailabilityChangeLog>>() {
            public List<AvailabilityChangeLog> call() {
                // The new hotel has no cache yet, so the first compare tags the category All.
                return compareService.compare(hotel, ImmutableMap.of(category, value(5, "100", 2)), "Change");
            }
        });
        assertEquals(AvailabilityChange.All, first.get(0).getAvailabilityChanges().get(category));

        List<AvailabilityChangeLog> second = AriDatabase.inTransaction(sessionFactory, new Callable<List<AvailabilityChangeLog>>() {
            public List<AvailabilityChangeLog> call() {
                // Null allotment with rate 120: the change is tagged Rate only, and allotment 5
                // stays in the cache, as the room count checked below shows.
                return compareService.compare(hotel, ImmutableMap.of(category, value(null, "120", 2)), "Change");
            }
        });
        assertEquals(AvailabilityChange.Rate, second.get(0).getAvailabilityChanges().get(category));

        Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> merged = AriDatabase.inTransaction(sessionFactory,
                new Callable<Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>>>() {
                    public Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> call() {
                        // Merging the All log and the Rate log written since since gives All for
                        // the category.
                        return changeService.findChanges(ImmutableMap.of(hotel, since));
                    }
                });
        assertEquals(ImmutableMap.of(category, AvailabilityChange.All), merged.get(hotel));

        AvailabilityUpdate update = AriDatabase.inTransaction(sessionFactory, new Callable<AvailabilityUpdate>() {
            public AvailabilityUpdate call() {
                // Stays checking in from checkIn to checkIn: one stay for DBL with 2 nights.
                return translator.translate(hotel, checkIn, checkIn);
            }
        });
        assertEquals(1, update.getRoomStays().size());
        RoomStay stay = update.getRoomStays().get(0);
        assertEquals("DBL", stay.getRoomTypeCode());
        // Room count 5 comes from the first compare, since the second sent no allotment.
        assertEquals(Integer.valueOf(5), stay.getRoomCount());
        assertEquals(Integer.valueOf(2), stay.getLengthOfStay());
        // There are two room rates, one for each rate put under key 1 by value(null, "120", 2).
        // Each carries 120 as the amount before tax, EUR and guest count 1.
        assertEquals(2, stay.getRoomRates().size());
        for (RoomRate roomRate : stay.getRoomRates()) {
            assertEquals("EUR", roomRate.getOccupancyRate().getCurrencyCode());
            assertEquals(new BigDecimal("120"), roomRate.getOccupancyRate().getRates().get(0).getAmountBeforeTax());
            assertEquals(Integer.valueOf(1), roomRate.getOccupancyRate().getRates().get(0).getGuestCount());
        }
    }
}
