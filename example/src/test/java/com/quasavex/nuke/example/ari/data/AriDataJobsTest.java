/*
 * Integration tests of the ARI change services in the running example application, backed by
 * MariaDB. Each test instance has a random hotel code, so its rows do not mix with other runs, and
 * uses a day three days ahead. Beans come from ExampleApp.bean, which starts the web application
 * on first use. Results are read back through the services, or through availability_change row
 * counts over plain JDBC from connection(), which PullV1JobTest reuses.
 */
package com.quasavex.nuke.example.ari.data;

import com.quasavex.nuke.example.ExampleApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogService;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.AvailabilityCacheCompareService;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.ClearExpiredAvailabilityChangeRunnable;
import com.quasavex.nuke.common.adapter.ari.change.ChangeLog;
import com.quasavex.nuke.common.adapter.ari.change.ChangePattern;
import com.quasavex.nuke.common.adapter.ari.change.service.ChangeLogService;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.junit.Test;

/** ARI data jobs in the example: availability compare and change log, daily and generic change logs, expiry. */
public class AriDataJobsTest {

    /**
     * H plus the first eight characters of a random UUID. JUnit 4 builds a new instance for each
     * test method, so every test gets its own hotel.
     */
    private final String hotel = "H" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Three days after today, in the default time zone.
     */
    private final LocalDate day = new LocalDate().plusDays(3);

    @Test
    public void availabilityCompareLogsOnlyWhatChanged() throws Exception {
        AvailabilityCacheCompareService compare = ExampleApp.bean("availabilityCacheCompareService", AvailabilityCacheCompareService.class);
        AvailabilityRoomCategory category = new AvailabilityRoomCategory(day, 1, "DBL", "BAR");
        // since is taken before the first compare, so findChanges(since) covers the change it
        // logs.
        long since = System.currentTimeMillis();
        // For a hotel with no earlier data, the first compare reports one change, and the log
        // stores it as AvailabilityChange.All.
        assertEquals(1, compare.compare(hotel, values(category, 5), "Change").size());
        Map<AvailabilityRoomCategory, AvailabilityChange> first = findAvailabilityChanges(since).get(hotel);
        assertEquals(Collections.singletonMap(category, AvailabilityChange.All), first);

        // The same allotment of 5 again changes nothing, so no change is returned or logged.
        assertTrue(compare.compare(hotel, values(category, 5), "Change").isEmpty());
        // Sleeping keeps second apart from the first change's time, so the next lookup is aimed at
        // the allotment change alone.
        Thread.sleep(5);
        long second = System.currentTimeMillis();
        // Moving the allotment from 5 to 2 touches only inventory, so the logged kind is Inventory
        // rather than All.
        assertEquals(1, compare.compare(hotel, values(category, 2), "Change").size());
        assertEquals(Collections.singletonMap(category, AvailabilityChange.Inventory), findAvailabilityChanges(second).get(hotel));
    }

    @Test
    public void dailyAndGenericChangeLogsFindSavedChanges() throws Exception {
        DailyChangeLogService daily = ExampleApp.bean("daliyChangeLogServiceEhCache", DailyChangeLogService.class);
        DailyRoomCategory category = new DailyRoomCategory(day, "DBL", "BAR");
        long since = System.currentTimeMillis();
        // findChanges takes a map of hotel to since time and returns the changes per hotel. This
        // hotel's entry must equal exactly the one Rate change saved.
        daily.save(hotel, Collections.singletonMap(category, DailyChange.Rate), true);
        assertEquals(Collections.singletonMap(category, DailyChange.Rate), daily.findChanges(Collections.singletonMap(hotel, since)).get(hotel));

        ChangeLogService generic = ExampleApp.bean("changeLogServiceEhCache", ChangeLogService.class);
        RoomCategory room = new RoomCategory("DBL", "BAR");
        // Two separate change logs each mark one day for the same room. findChanges must merge
        // them, so the room's change days hold both days.
        for (LocalDate changed : new LocalDate[] {day, day.plusDays(1)}) {
            ChangeLog log = new ChangeLog();
            log.setHotelCode(hotel);
            log.getRateChanges().put(room, new ChangePattern(Sets.newHashSet(changed)));
            generic.saveChangeLog(log);
        }
        ChangeLog merged = generic.findChanges(Collections.singletonMap(hotel, since)).get(hotel);
        assertEquals(Sets.newHashSet(day, day.plusDays(1)), merged.getRateChanges().get(room).getChangeDays());
    }

    @Test
    public void expiredAvailabilityChangesAreCleared() throws Exception {
        AvailabilityCacheCompareService compare = ExampleApp.bean("availabilityCacheCompareService", AvailabilityCacheCompareService.class);
        AvailabilityRoomCategory category = new AvailabilityRoomCategory(day, 1, "DBL", "BAR");
        // Seeds the log with a row for this hotel, which the update below makes old.
        compare.compare(hotel, values(category, 5), "All");
        // Sixteen days before now, computed in long milliseconds because of 16L, and formatted
        // with LongTimeStamp as the text that change_datetime holds.
        String old = LongTimeStamp.format(System.currentTimeMillis() - 16L * 24 * 3600 * 1000);
        try (Connection connection = connection()) {
            // Backdates every availability_change row of this hotel, so the clear job has old rows
            // to remove.
            connection.createStatement().executeUpdate("update availability_change set change_datetime = '" + old + "' where hotel_code = '" + hotel + "'");
            // A new allotment of 4 logs a fresh row at the current time, and that row must survive
            // the clearing.
            compare.compare(hotel, values(category, 4), "All");
            ClearExpiredAvailabilityChangeRunnable clear = ExampleApp.bean("clearExpiredAvailabilityChange", ClearExpiredAvailabilityChangeRunnable.class);
            // run is repeated until a single row remains, at most 100 times, so the test does not
            // depend on how many rows one run removes. The asserts then check that the survivor is
            // not a backdated row.
            for (int i = 0; i < 100 && count(connection) > 1; i++) {
                clear.run();
            }
            assertEquals(1, count(connection));
            assertEquals(0, count(connection, " and change_datetime = '" + old + "'"));
        }
    }

    private Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> findAvailabilityChanges(long since) throws Exception {
        return ExampleApp.bean("availabilityChangeServiceEhCache", AvailabilityChangeLogService.class).findChanges(Collections.singletonMap(hotel, since));
    }

    private static Map<AvailabilityRoomCategory, RoomCategoryValue> values(AvailabilityRoomCategory category, int allotment) {
        // A one-entry value map: the category with the given allotment and an empty rate multimap.
        return ImmutableMap.of(category, new RoomCategoryValue(allotment, ArrayListMultimap.<Integer, com.quasavex.nuke.common.adapter.ari.avail.Rate>create()));
    }

    private int count(Connection connection) throws Exception {
        return count(connection, "");
    }

    private int count(Connection connection, String and) throws Exception {
        // The extra clause is appended as it stands after the hotel filter, so an empty string
        // counts all of this hotel's rows.
        ResultSet rs = connection.createStatement().executeQuery("select count(*) from availability_change where hotel_code = '" + hotel + "'" + and);
        rs.next();
        return rs.getInt(1);
    }

    static Connection connection() throws Exception {
        // The JDBC URL can be overridden with -Dnuke.db.url; the default is a nuke_test database
        // on a local MariaDB.
        return DriverManager.getConnection(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
    }
}
