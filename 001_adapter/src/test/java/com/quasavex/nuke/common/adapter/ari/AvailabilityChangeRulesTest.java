/*
 * Tests the compare and change-log rules without a database. compare runs
 * AvailabilityCacheCompareServiceImpl against the in-memory cache from AvailabilityCacheJobTest
 * and a stub log service that records the map handed to save. The last two tests build an
 * AvailabilityChangeLog directly and save through a proxy DAO.
 */
package com.quasavex.nuke.common.adapter.ari;

import static com.quasavex.nuke.common.adapter.ari.AvailabilityCacheJobTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogDao;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogService;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogServiceImpl;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.AvailabilityCacheCompareServiceImpl;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

/** Rules of the availability compare and change log: change tags by update type, cache completion, change-log spans and blocks. */
public class AvailabilityChangeRulesTest {

    /**
     * A fixed day keeps the day offsets used below the same on every run.
     */
    private static final LocalDate DAY = new LocalDate(2030, 1, 10);
    private static final AvailabilityRoomCategory CATEGORY = new AvailabilityRoomCategory(DAY, 1, "DBL", "BAR");

    /** Cache holding {allotment 5, rate 100} for CATEGORY before each compare; what is logged. */
    private final Map<StaySpan, AvailabilityCache> stored = Maps.newHashMap();
    /**
     * Set by the stub save on each compare; compare returns its entry for CATEGORY.
     */
    private Map<AvailabilityRoomCategory, AvailabilityChange> logged;

    /**
     * Every call builds a fresh cache of allotment 5 and one rate of 100 and puts it into stored,
     * replacing what the last compare merged. Each assertion therefore starts from the same cache.
     */
    private AvailabilityChange compare(RoomCategoryValue newValue, String updateType) {
        final AvailabilityCache cache = new AvailabilityCache();
        cache.setHotelCode("H1");
        cache.setCheckIn(DAY);
        cache.setLos(1);
        cache.getAvailabilities().put(new RoomCategory("DBL", "BAR"), value(5, "100", 1));
        AvailabilityCacheCompareServiceImpl service = new AvailabilityCacheCompareServiceImpl();
        // The key is CATEGORY's stay span (DAY, 1 night), the same key storeCache uses for this
        // cache.
        stored.put(CATEGORY.getStaySpan(), cache);
        service.setAvailabilityCacheService(AvailabilityCacheJobTest.cacheService(stored));
        service.setAvailabilityChangeLogService(new AvailabilityChangeLogService() {
            public List<AvailabilityChangeLog> save(String hotelCode, Map<AvailabilityRoomCategory, AvailabilityChange> changes, boolean strip) {
                logged = changes;
                return Lists.newArrayList();
            }

            public Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> findChanges(Map<String, Long> since) {
                return null;
            }

            public AvailabilityChangeLog getById(Long id) {
                return null;
            }

            public void clearExpired(DateTime deadline, int clearSizeEachTime) {
            }
        });
        // The returned logs are ignored; the tag is read from what the compare passed to save.
        service.compare("H1", ImmutableMap.of(CATEGORY, newValue), updateType);
        return logged.get(CATEGORY);
    }

    @Test
    public void changeTagFollowsValuesAndUpdateType() {
        // Against allotment 5 and rate 100: equal values give None under Change but All under All.
        // Allotment 6 gives Inventory, rate 120 gives Rate, and both together give All.
        // RateChangeInventoryAll raises a rate-only change to All, and Ignore gives None even
        // though both changed.
        assertEquals(AvailabilityChange.None, compare(value(5, "100", 1), "Change"));
        assertEquals(AvailabilityChange.All, compare(value(5, "100", 1), "All"));
        assertEquals(AvailabilityChange.Inventory, compare(value(6, "100", 1), "Change"));
        assertEquals(AvailabilityChange.Rate, compare(value(5, "120", 1), "Change"));
        assertEquals(AvailabilityChange.All, compare(value(6, "120", 1), "Change"));
        assertEquals(AvailabilityChange.All, compare(value(5, "120", 1), "RateChangeInventoryAll"));
        assertEquals(AvailabilityChange.None, compare(value(6, "120", 1), "Ignore"));
    }

    @Test
    public void missingValuesAreKeptFromTheCache() {
        // Null allotment and no rates send nothing new, so the tag is None and the stored entry
        // still equals allotment 5 with rate 100.
        assertEquals(AvailabilityChange.None, compare(value(null, "100", 0), "Change"));
        RoomCategoryValue merged = stored.get(CATEGORY.getStaySpan()).getAvailabilities().get(new RoomCategory("DBL", "BAR"));
        assertEquals(value(5, "100", 1), merged);
    }

    @Test
    public void changeLogSpansFillGapsWithNoneAndStripNone() {
        // DBL has Rate on DAY, None on DAY+1 and Inventory on DAY+2; SGL has only None on DAY+5.
        Map<AvailabilityRoomCategory, AvailabilityChange> changes = Maps.newHashMap();
        changes.put(CATEGORY, AvailabilityChange.Rate);
        changes.put(new AvailabilityRoomCategory(DAY.plusDays(1), 1, "DBL", "BAR"), AvailabilityChange.None);
        changes.put(new AvailabilityRoomCategory(DAY.plusDays(2), 1, "DBL", "BAR"), AvailabilityChange.Inventory);
        changes.put(new AvailabilityRoomCategory(DAY.plusDays(5), 1, "SGL", "BAR"), AvailabilityChange.None);

        // With strip true the log holds one change entry. Reading it back gives DBL's three days,
        // with DAY+1 kept as None inside the span. SGL, which had only None, is gone.
        AvailabilityChangeLog log = new AvailabilityChangeLog("H1", changes, true);
        assertEquals(1, log.getChanges().size());
        Map<AvailabilityRoomCategory, AvailabilityChange> read = log.getAvailabilityChanges();
        assertEquals(3, read.size());
        assertEquals(AvailabilityChange.None, read.get(new AvailabilityRoomCategory(DAY.plusDays(1), 1, "DBL", "BAR")));
        assertEquals(AvailabilityChange.Inventory, read.get(new AvailabilityRoomCategory(DAY.plusDays(2), 1, "DBL", "BAR")));
        assertNull(read.get(new AvailabilityRoomCategory(DAY.plusDays(5), 1, "SGL", "BAR")));
    }

    @Test
    public void saveSplitsChangesIntoBlocksOfMaxDays() {
        final List<AvailabilityChangeLog> saved = Lists.newArrayList();
        AvailabilityChangeLogServiceImpl service = new AvailabilityChangeLogServiceImpl();
        // With at most 60 days per block, DAY through DAY+59 form the first log of 60 entries,
        // with the days between filled with None. DAY+60 starts a second log of 1 entry. The None
        // on DAY+130 is stripped, so no third log is made.
        service.setMaxDaysOfChanges(60);
        // The proxy treats every DAO call as a save: it records the first argument as a log and
        // returns null.
        service.setAvailabilityChangeDao((AvailabilityChangeLogDao) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AvailabilityChangeLogDao.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        saved.add((AvailabilityChangeLog) args[0]);
                        return null;
                    }
                }));
        Map<AvailabilityRoomCategory, AvailabilityChange> changes = Maps.newHashMap();
        changes.put(CATEGORY, AvailabilityChange.Rate);
        changes.put(new AvailabilityRoomCategory(DAY.plusDays(59), 1, "DBL", "BAR"), AvailabilityChange.Rate);
        changes.put(new AvailabilityRoomCategory(DAY.plusDays(60), 1, "DBL", "BAR"), AvailabilityChange.All);
        changes.put(new AvailabilityRoomCategory(DAY.plusDays(130), 1, "DBL", "BAR"), AvailabilityChange.None);

        List<AvailabilityChangeLog> logs = service.save("H1", changes, true);
        assertEquals(2, logs.size());
        // save returns the logs in the order the DAO received them.
        assertEquals(logs, saved);
        assertEquals(Sets.newHashSet(60, 1),
                Sets.newHashSet(logs.get(0).getAvailabilityChanges().size(), logs.get(1).getAvailabilityChanges().size()));
    }
}
