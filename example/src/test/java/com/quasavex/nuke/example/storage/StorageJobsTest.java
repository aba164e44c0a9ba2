/*
 * Drives the running example end to end for one random hotel. Each test posts availability,
 * restriction and rate JSON to the stub Storage endpoint. It then either calls the Storage proxies
 * directly or inserts task rows into the database and polls until the scheduled jobs have written
 * the daily cache, change log and availability cache. Helpers build the JSON, fetch beans through
 * ExampleApp, run parameterised SQL on a fresh JDBC connection per call, and poll conditions
 * against a 40-second deadline. JUnit creates a new instance for each test, so the hotel code and
 * day fields differ per test, and the @After method deletes that hotel's rows from three task
 * tables.
 */
package com.quasavex.nuke.example.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeCriterionDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRS;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.quasavex.nuke.ari.client.RetrieveDailyChangeServiceProxy;
import com.quasavex.nuke.ari.ServiceClient;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.SingleDailyUpdate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.service.DailyCacheService;
import com.quasavex.nuke.common.adapter.storage3.cache.service.HotelService;
import com.quasavex.nuke.common.adapter.storage3.fetch.job.SyncAdvanceRateCacheJob;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.Conditions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.FetchAndSyncChangeService;
import com.quasavex.nuke.common.adapter.storage3.task.entity.TaskType;
import com.quasavex.nuke.common.adapter.storage3v2.proxy.StorageException;
import com.quasavex.nuke.common.adapter.storage3v2.service.ARIChangeSyncService;
import com.quasavex.nuke.common.adapter.storage3v2.task.scheduler.ClearScheduler;
import com.quasavex.nuke.common.adapter.storage3v2.task.scheduler.FailRetryScheduler;
import com.quasavex.nuke.example.ExampleApp;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/** The Storage jobs in the example, against the Storage stand-in (StorageServlet) and MariaDB. */
public class StorageJobsTest {

    /**
     * "S" plus the first 8 characters of a random UUID gives a 9-character code, so rows from
     * different tests and runs do not share a hotel code.
     */
    private final String hotel = "S" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Four days ahead of today, which falls inside the 0 to 30 day window of the fetch and change
     * tasks the tests insert.
     */
    private final LocalDate day = new LocalDate().plusDays(4);

    /**
     * The one room type and rate plan pair that restriction() and rate() write, used as the key
     * into each DailyCacheValue map.
     */
    private final RoomCategory dbl = new RoomCategory("DBL", "BAR");

    @After
    public void removeTheHotelsTasks() throws Exception {
        // Only these three tables are cleared, and only the rows carrying this test's hotel code.
        for (String table : new String[] {"fetch_task", "storage_hotel_change_task", "storage_refresh_task"}) {
            sql("DELETE FROM " + table + " WHERE hotel_code = ?", hotel);
        }
    }

    @Test
    public void bothStorageProxiesReturnTheStandInsData() throws Exception {
        // Seeds a single day with 7 rooms and a 1-adult rate of 100.
        store(restriction(day, day, 7, 0), rate(day, day, 100));
        List<String> hotels = Collections.singletonList(hotel);
        // Both proxy beans get identical checks; they are kept as plain Object so that call() can
        // find their methods by name.
        for (Object proxy : new Object[] {bean("storageProxyV1"), bean("storageProxyV2")}) {
            // A null timestamp asks for all changes; passing this reply's timestamp back on the
            // next call must then yield an empty list, because nothing was stored after it.
            AvailStatusChangeRS avail = call(proxy, "getAvailStatusChange", hotel, null, day, day, null, null);
            assertEquals(Integer.valueOf(7), avail.getAvailStatusesList().get(0).getBookingLimit());
            avail = call(proxy, "getAvailStatusChange", hotel, avail.getTimestamp(), day, day, null, null);
            assertTrue(avail.getAvailStatusesList().isEmpty());
            DailyRateChangeRS rates = call(proxy, "getDailyRateChange", hotel, null, day, day, null, null);
            // Reads the first per-guest amount of the first daily rate, which is the single
            // 1-adult entry written by rate().
            assertEquals(Double.valueOf(100), rates.getDailyRateChangesList().get(0).getBaseByGuestAmts().getBaseByGuestAmtsList().get(0).getAmountBeforeTax());
            HotelChangeRS changes = call(proxy, "getHotelChange", Collections.singletonList(criterion()));
            HotelChangeDTO change = changes.getHotelChangesList().get(0);
            // The store covered both availability and rates for the day, so the test expects all
            // three change flags to be set.
            assertTrue(change.getRateHasChanged() && change.getAvailStatusHasChanged() && change.getInventoryHasChanged());
            // These three calls only check that some reply comes back, not its contents.
            assertNotNull(call(proxy, "getHotelAvail", hotels, day, day.plusDays(1), 1, 2, 0));
            assertNotNull(call(proxy, "getLOSRateChange", hotel, null, day, day, null, null));
            assertNotNull(call(proxy, "getInventoryChange", hotel, null, day, day, null, null));
            // An unknown hotel must make the call throw with HotelNotFound in the message; proxies
            // whose class name contains storage3v2 must throw StorageException, and the others
            // IllegalStateException.
            try {
                call(proxy, "getDailyRateChange", "NO-SUCH-HOTEL", null, day, day, null, null);
                fail("Storage's error must be thrown");
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("HotelNotFound"));
                assertEquals(proxy.getClass().getName().contains("storage3v2") ? StorageException.class : IllegalStateException.class, e.getClass());
            }
        }
    }

    /** Calls a Storage proxy's method by name (v1 and v2 have the same methods in other interfaces). */
    @SuppressWarnings("unchecked")
    private static <T> T call(Object proxy, String name, Object... args) throws Exception {
        // Takes the first public method with a matching name and does not check the parameter
        // list, so the count and types of args must fit that method. Null is accepted only for
        // object parameters, while boxed numbers are unboxed for primitive ones.
        for (Method method : proxy.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                try {
                    return (T) method.invoke(proxy, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping the reflective wrapper lets callers see the proxy's own exception
                    // class, which the error-type assertion depends on.
                    throw (Exception) e.getCause();
                }
            }
        }
        // Reached only when the proxy class has no public method with this name.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void fetchTasksSyncRateAndRestrictionChangesIntoDailyCacheChangeLogAndAvailabilityCache() throws Exception {
        // Attached before anything is stored so that every availability log line for this hotel is
        // captured; listen() also makes sure the app is started.
        ListAppender<ILoggingEvent> availLog = listen("hotel.AvailLog." + hotel);
        // Stores two days, day and day+1, with 5 rooms and a rate of 100; first holds the change
        // time, reduced to digits, that the stub returned.
        String first = store(restriction(day, day.plusDays(1), 5, 0), rate(day, day.plusDays(1), 100));
        // Taken after the store, so changes(since) only sees entries logged by the sync that
        // follows.
        long since = System.currentTimeMillis();
        // Inserts one fetch task per type, covering days 0 to 30 with UpdateType=Change; the cron
        // expression matches every second and the last run date lies far in the past.
        for (String type : new String[] {"Rate", "Restriction"}) {
            sql("INSERT INTO fetch_task (hotel_code, type, start_day, end_day, priority, cron_expression, last_executed_date, properties)"
                    + " VALUES (?, ?, 0, 30, 5, '* * * * * ?', '2000-01-01', 'UpdateType=Change')", hotel, type);
        }
        // Done only when both tasks have recorded the stub's first change time and the
        // availability cache holds rows for the hotel.
        await(() -> count("SELECT COUNT(*) FROM fetch_task WHERE hotel_code = ? AND change_timestamp = ?", hotel, first) == 2
                && count("SELECT COUNT(*) FROM availability_cache WHERE hotel_code = ?", hotel) > 0);
        // Asks for six days, day to day+5, but only two were stored, hence the expected size of 2.
        Map<LocalDate, DailyCache> caches = bean("dailyCacheService", DailyCacheService.class).loadByDateSpan(hotel, day, day.plusDays(5));
        assertEquals(2, caches.size());
        DailyCacheValue value = caches.get(day).getValues().get(dbl);
        assertEquals(Integer.valueOf(5), value.getRoomCount());
        assertEquals(100, value.getOccupRates().get(1).getBeforeTax().intValue());
        // A day that is new to the log is recorded as All, not as Rate or Restriction alone.
        assertEquals(DailyChange.All, changes(since).get(new DailyRoomCategory(day, "DBL", "BAR")));

        since = System.currentTimeMillis();
        // An empty availability list means only day+1's rate changes, to 120.
        String second = store("", rate(day.plusDays(1), day.plusDays(1), 120));
        // The count of 1 expects just one of the two tasks to pick up the second change time,
        // since only rates were posted.
        await(() -> count("SELECT COUNT(*) FROM fetch_task WHERE hotel_code = ? AND change_timestamp = ?", hotel, second) == 1);
        // The whole map is compared, so day must have no entry and day+1 exactly one Rate entry.
        assertEquals(Collections.singletonMap(new DailyRoomCategory(day.plusDays(1), "DBL", "BAR"), DailyChange.Rate), changes(since));
        assertTrue(logged(availLog, hotel + " | DBL | BAR | " + day.plusDays(1) + " | - | 1A | RateChange"));
    }

    @Test
    public void advanceDayJobMarksTheBoundaryDays() throws Exception {
        ListAppender<ILoggingEvent> availLog = listen("hotel.AvailLog." + hotel);
        LocalDate today = new LocalDate();
        // Restrictions for today+1 to today+8 with 3 rooms and a max advance day of 5, and no
        // rates.
        store(restriction(today.plusDays(1), today.plusDays(8), 3, 5), "");
        Conditions conditions = new Conditions();
        conditions.setHotelCode(hotel);
        conditions.setStart(today);
        conditions.setEnd(today.plusDays(30));
        // Runs a restriction fetch synchronously over 30 days; this is what stores the hotel's
        // advance days, which must then read [5].
        bean("fetchAndSyncChangeService", FetchAndSyncChangeService.class).fetchAndSyncChange(conditions, TaskType.Restriction, "Change");
        HotelService hotels = bean("hotelService", HotelService.class);
        assertEquals(Collections.singletonList(5), hotels.getHotelByCode(hotel).getAdvDays());

        // Taken before the job runs, so only the advance-day entries are counted.
        long since = System.currentTimeMillis();
        bean("syncAdvanceRateCacheJob", SyncAdvanceRateCacheJob.class).afterPropertiesSet(); // one run now
        // The job is finished once it has set the hotel's last advance sync time.
        await(() -> hotels.getHotelByCode(hotel).getLastSyncAdvDateTime() != null);
        Map<DailyRoomCategory, DailyChange> changes = changes(since);
        // Expects Inventory on today+4, +5 and +6, the days around advance day 5; the size check
        // that follows rules out any other entry.
        for (int advance = 4; advance <= 6; advance++) {
            assertEquals(DailyChange.Inventory, changes.get(new DailyRoomCategory(today.plusDays(advance), "DBL", "BAR")));
        }
        assertEquals(3, changes.size());
        assertTrue(logged(availLog, "InventoryChange | Inventory changed by Advance Day"));
    }

    @Test
    public void dailyCacheServiceSavesLoadsAndClearsExpiredDays() throws Exception {
        DailyCacheService service = bean("dailyCacheService", DailyCacheService.class);
        // Each cache is saved in its own call, and the room count is the day of month, so the two
        // days hold different values (for example, day of month 17 gives 17).
        for (LocalDate each : new LocalDate[] {day, day.plusDays(1)}) {
            DailyCache cache = new DailyCache();
            cache.setHotelCode(hotel);
            cache.setCheckIn(each);
            DailyCacheValue value = new DailyCacheValue();
            value.setRoomCount(each.getDayOfMonth());
            cache.getValues().put(dbl, value);
            service.saveOrUpdateDailyCaches(Collections.singleton(cache));
        }
        Map<LocalDate, DailyCache> loaded = service.loadByDateSpan(hotel, day, day.plusDays(9));
        assertEquals(Integer.valueOf(day.plusDays(1).getDayOfMonth()), loaded.get(day.plusDays(1)).getValues().get(dbl).getRoomCount());
        // Clearing with day+1 as the cut-off must drop day and keep day+1.
        service.clearExpired(hotel, day.plusDays(1), 10);
        assertEquals(Collections.singleton(day.plusDays(1)), service.loadByDateSpan(hotel, day, day.plusDays(9)).keySet());
    }

    @Test
    public void hotelChangeTasksBecomeFetchTasksThatSyncTheV2DailyCacheAndChangeLog() throws Exception {
        // Stores one day with 4 rooms and a rate of 90.
        store(restriction(day, day, 4, 0), rate(day, day, 90));
        long since = System.currentTimeMillis();
        for (String type : new String[] {"Avail", "Rate", "Inventory"}) {
            // One change task per type, each Pending with an every-second cron expression and a
            // last run date far in the past.
            sql("INSERT INTO storage_hotel_change_task (hotel_code, type, priority, start_day, end_day, retrieve_type, status, cron_expression,"
                    + " last_executed_date, last_retrieved_date) VALUES (?, ?, 5, 0, 30, 'Change', 'Pending', '* * * * * ?', '2000-01-01', NOW())", hotel, type);
        }
        // Waits until three fetch tasks have succeeded and all three change tasks are Pending
        // again with a change time set.
        await(() -> count("SELECT COUNT(*) FROM storage_fetch_task WHERE hotel_code = ? AND status = 'Success'", hotel) == 3
                && count("SELECT COUNT(*) FROM storage_hotel_change_task WHERE hotel_code = ? AND status = 'Pending' AND change_timestamp IS NOT NULL", hotel) == 3);
        // Matches the rates text with LIKE; this passes if the stored text for that day contains
        // 90.
        assertEquals(1, count("SELECT COUNT(*) FROM storage_daily_cache WHERE hotel_code = ? AND stay_date = ? AND rates LIKE '%90%'", hotel, day.toString()));
        assertEquals(DailyChange.All, changes(since).get(new DailyRoomCategory(day, "DBL", "BAR")));

        // refresh: a day at the hotel's max advance day (3) and the day after it change inventory
        LocalDate today = new LocalDate();
        // Stores today+2 to today+4 with 2 rooms and a max advance day of 3, then syncs those
        // restrictions directly.
        store(restriction(today.plusDays(2), today.plusDays(4), 2, 3), "");
        bean("availStatusChangeSyncService", ARIChangeSyncService.class).sync(hotel, null, today, today.plusDays(10));
        // Taken after the direct sync, so that only entries logged by the refresh task are
        // counted.
        long refreshed = System.currentTimeMillis();
        sql("INSERT INTO storage_refresh_task (hotel_code, time_zone, priority, cron_expression, last_executed_date) VALUES (?, 'UTC', 5, '* * * * * ?', '2000-01-01')", hotel);
        // Returns once the refresh has logged anything; the exact map is checked below.
        await(() -> !changes(refreshed).isEmpty());
        Map<DailyRoomCategory, DailyChange> boundary = new HashMap<DailyRoomCategory, DailyChange>();
        boundary.put(new DailyRoomCategory(today.plusDays(3), "DBL", "BAR"), DailyChange.Inventory);
        boundary.put(new DailyRoomCategory(today.plusDays(4), "DBL", "BAR"), DailyChange.Inventory);
        assertEquals(boundary, changes(refreshed));

        // retry: a failed task goes back to Pending (and runs again); clear: old successful tasks go
        sql("INSERT INTO storage_fetch_task (task_key, hotel_code, type, start_date, end_date, status, last_modify_date)"
                + " VALUES (?, ?, 'Rate', ?, ?, 'Fail', '2000-01-01')", UUID.randomUUID().toString(), hotel, day.toString(), day.toString());
        // The scheduler is run directly instead of on its schedule, so its result can be asserted
        // right away.
        bean("failRetryScheduler", FailRetryScheduler.class).execute();
        assertEquals(0, count("SELECT COUNT(*) FROM storage_fetch_task WHERE hotel_code = ? AND status = 'Fail'", hotel));
        // Back-dates the create date of the successful rows so that the clear scheduler treats
        // them as old.
        sql("UPDATE storage_fetch_task SET create_date = '2000-01-01' WHERE hotel_code = ? AND status = 'Success'", hotel);
        bean("clearScheduler", ClearScheduler.class).execute();
        assertEquals(0, count("SELECT COUNT(*) FROM storage_fetch_task WHERE hotel_code = ? AND status = 'Success'", hotel));
    }

    @Test
    public void retrieveServletReturnsTheDailyChangesSinceATime() throws Exception {
        store(restriction(day, day.plusDays(1), 6, 0), rate(day, day.plusDays(1), 80));
        long since = System.currentTimeMillis();
        // Both syncs run after since, so the retrieve servlet has rate and restriction changes for
        // day and day+1.
        bean("dailyRateChangeSyncService", ARIChangeSyncService.class).sync(hotel, null, day, day.plusDays(1));
        bean("availStatusChangeSyncService", ARIChangeSyncService.class).sync(hotel, null, day, day.plusDays(1));

        RetrieveDailyChangeServiceProxy client = new RetrieveDailyChangeServiceProxy();
        client.setServiceClient(bean("ariWebserviceClient", ServiceClient.class));
        // start() supplies the base URL, as it does for the stub calls.
        client.setUrl(ExampleApp.start() + "/ari/retrieve.soap");
        RetrieveChangeCriteria criteria = new RetrieveChangeCriteria();
        criteria.setHotelCode(hotel);
        criteria.setType("Change");
        criteria.setSince(since);
        criteria.setDateSpan(new DateSpan(day, day.plusDays(9)));
        DailyUpdate update = client.getDailyChange(criteria, new Contract("EXAMPLE", "EXAMPLE"));
        // One update per stored day, each carrying the 6 rooms and the rate of 80 that were
        // stored.
        assertEquals(2, update.getSingleDailyUpdates().size());
        for (SingleDailyUpdate each : update.getSingleDailyUpdates()) {
            assertEquals(Integer.valueOf(6), each.getRoomCount());
            assertEquals(80, each.getOccupancyRate().getRates().get(0).getAmountBeforeTax().intValue());
        }
        // With since set to now nothing is newer; the reply may hold a null or an empty list, and
        // both are accepted.
        criteria.setSince(System.currentTimeMillis());
        List<SingleDailyUpdate> none = client.getDailyChange(criteria, new Contract("EXAMPLE", "EXAMPLE")).getSingleDailyUpdates();
        assertTrue(none == null || none.isEmpty());
    }

    // ---- the stand-in's data: one room category DBL/BAR

    private String restriction(LocalDate start, LocalDate end, int rooms, int maxAdvanceDay) {
        // The maxAdvanceDay key is written only when the value is above 0, so restriction(d, d, 7,
        // 0) leaves it out; minLOS 2 and Open are always set.
        return "{\"roomTypeCode\":\"DBL\",\"ratePlanCode\":\"BAR\"," + range(start, end) + ",\"bookingLimit\":" + rooms
                + ",\"minLOS\":2" + (maxAdvanceDay > 0 ? ",\"maxAdvanceDay\":" + maxAdvanceDay : "") + ",\"masterRestriction\":\"Open\"}";
    }

    private String rate(LocalDate start, LocalDate end, int amount) {
        // A single 1-adult amount is written, with the same value before and after tax.
        return "{\"roomTypeCode\":\"DBL\",\"ratePlanCode\":\"BAR\"," + range(start, end) + ",\"currency\":\"USD\",\"baseByGuestAmts\":{\"baseByGuestAmtsList\":"
                + "[{\"adult\":1,\"amountBeforeTax\":" + amount + ",\"amountAfterTax\":" + amount + "}]}}";
    }

    private static String range(LocalDate start, LocalDate end) {
        // LocalDate.toString() gives ISO yyyy-MM-dd text.
        return "\"dateRange\":{\"start\":\"" + start + "\",\"end\":\"" + end + "\"}";
    }

    /** Sets availability/restrictions and rates of the hotel at the Storage stand-in; returns their change time. */
    private String store(String availStatus, String dailyRate) throws Exception {
        // Either argument may be an empty string to post an empty list; for example, store("",
        // rate(...)) changes rates only.
        String json = "{\"hotelCode\":\"" + hotel + "\",\"availStatuses\":[" + availStatus + "],\"dailyRates\":[" + dailyRate + "]}";
        HttpURLConnection connection = (HttpURLConnection) new URL(ExampleApp.start() + "/stub/storage/hotel").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test before the reply is read.
        assertEquals(200, connection.getResponseCode());
        try (Scanner reply = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole reply as one token, and stripping every non-digit
            // leaves the change time that tests compare with change_timestamp. An empty reply
            // makes next() throw.
            return reply.useDelimiter("\\A").next().replaceAll("\\D", "");
        }
    }

    private HotelChangeCriterionDTO criterion() {
        HotelChangeCriterionDTO criterion = new HotelChangeCriterionDTO();
        criterion.setHotelCode(hotel);
        // The date range covers day to day+1, written as ISO strings.
        criterion.setDateRange(new DateRangeDTO(day.toString(), day.plusDays(1).toString()));
        return criterion;
    }

    // ---- the running example: its beans, its database and its logs

    private Map<DailyRoomCategory, DailyChange> changes(long since) throws Exception {
        // Asks for changes since the given time for this hotel only; a hotel with no entries gives
        // null, which becomes an empty map so callers can compare it or test isEmpty().
        Map<DailyRoomCategory, DailyChange> changes = bean("daliyChangeLogServiceEhCache", DailyChangeLogService.class)
                .findChanges(Collections.singletonMap(hotel, since)).get(hotel);
        return changes == null ? Collections.<DailyRoomCategory, DailyChange>emptyMap() : changes;
    }

    private static Object bean(String name) throws Exception {
        // Returned as Object so that the proxies can be passed to call().
        return bean(name, Object.class);
    }

    private static <T> T bean(String name, Class<T> type) throws Exception {
        return ExampleApp.bean(name, type);
    }

    private static Connection connect() throws Exception {
        // The nuke.db.url system property overrides the local default URL; each call opens a new
        // connection.
        return DriverManager.getConnection(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
    }

    private static void sql(String sql, Object... args) throws Exception {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, args)) {
            statement.executeUpdate();
        }
    }

    private static long count(String sql, Object... args) throws Exception {
        try (Connection connection = connect(); ResultSet result = prepare(connection, sql, args).executeQuery()) {
            // Reads the first column of the first row, so the SQL must return at least one row.
            result.next();
            return result.getLong(1);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... args) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters are numbered from 1; dates are passed in as ISO strings.
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks every 300 ms for up to 40 s; an exception from the condition ends the wait at
        // once.
        long deadline = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("the job did not finish in time");
            }
            Thread.sleep(300);
        }
    }

    private static ListAppender<ILoggingEvent> listen(String logger) throws Exception {
        // The app is started first so that the logger exists before the appender is attached; the
        // cast needs logback as the SLF4J backend.
        ExampleApp.start();
        ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
        appender.start();
        ((Logger) LoggerFactory.getLogger(logger)).addAppender(appender);
        return appender;
    }

    private static boolean logged(ListAppender<ILoggingEvent> appender, String text) {
        for (ILoggingEvent event : appender.list) {
            // Uses a substring match on each captured message, not an exact match.
            if (event.getFormattedMessage().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
