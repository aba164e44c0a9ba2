/*
 * Runs the example's ARI transport and update beans against the stub channel servlet and the
 * shared database. Each test instance uses a random hotel code, so the stub's received list for
 * that hotel and the rows queried hold only that test's traffic. The compare helper produces
 * supplier changes through the cache compare service and returns their change logs. The retrieve
 * clients then read those changes back through the example's retrieve servlets, and the update
 * task service pushes them on to the channel. Database checks go through sql, which opens its own
 * JDBC connection from the nuke.db.url property.
 */
package com.quasavex.nuke.example.ari.wire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavex.dswitch.ari.ServiceErrorException;
import com.quasavex.dswitch.ari.UpdateAvailabilityService;
import com.quasavex.dswitch.ari.UpdateRateService;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.RateUpdate;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;
import com.quasavex.dswitch.ari.model.RoomStay;
import com.quasavex.dswitch.ari.wrap.UpdateAvailabilityRequest;
import com.quasavex.dswitch.ari.wrap.UpdateRateRequest;
import com.quasavex.nuke.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.AvailabilityCacheCompareService;
import com.quasavex.nuke.common.adapter.ari.avail.update.service.UpdateAvailabilityTaskService;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.example.ExampleApp;
import com.quasavex.stubserver.channel.DSwitchChannelServlet;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The ARI transport and update jobs run in the example: update proxies, retrieve clients against the example's
 * own retrieve servlets, change notifications, update pipeline, re-send of failed categories.
 */
public class AriWireJobsTest {

    /**
     * The "W" prefix plus eight random characters gives a hotel code unused by other runs.
     */
    private final String hotel = "W" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Five days ahead, a date that lies in the future.
     */
    private final LocalDate day = new LocalDate().plusDays(5);

    /**
     * One-night DBL/BAR category on the test day, shared by most tests.
     */
    private final AvailabilityRoomCategory double1 = new AvailabilityRoomCategory(day, 1, "DBL", "BAR");

    @Test
    public void updateProxiesPushToTheChannel() throws Exception {
        // Only room type, rate plan and count are set; the assertion below reads them back from
        // what the stub received.
        RoomStay stay = new RoomStay();
        stay.setRoomTypeCode("DBL");
        stay.setRatePlanCode("BAR");
        stay.setRoomCount(4);
        bean("updateAvailabilityServiceProxy", UpdateAvailabilityService.class)
                .updateAvailability(new AvailabilityUpdate(hotel, Collections.singletonList(stay)), contract());
        // received(hotel) lists the requests the stub recorded for this hotel in arrival order, so
        // index 0 is this first push.
        RoomStay held = ((UpdateAvailabilityRequest) DSwitchChannelServlet.received(hotel).get(0)).getAvailabilityUpdate().getRoomStays().get(0);
        assertEquals("DBL BAR 4", held.getRoomTypeCode() + " " + held.getRatePlanCode() + " " + held.getRoomCount());

        // The size taken before the call is the index that the new rate request takes. new
        // RateUpdate() carries no hotel code, so the request is looked up under a null hotel.
        int rates = DSwitchChannelServlet.received(null).size();
        bean("updateRateServiceProxy", UpdateRateService.class).updateRate(new RateUpdate(), contract());
        assertEquals(UpdateRateRequest.class, DSwitchChannelServlet.received(null).get(rates).getClass());

        // The stub answers the next request for this hotel with this error code, and the proxy
        // then throws ServiceErrorException carrying it.
        DSwitchChannelServlet.fail(hotel, "UpdateAvailabilityFail", 1);
        try {
            bean("updateAvailabilityServiceProxy", UpdateAvailabilityService.class).updateAvailability(new AvailabilityUpdate(hotel, Collections.singletonList(stay)), contract());
            fail("the channel answered a service error");
        } catch (ServiceErrorException e) {
            assertEquals("UpdateAvailabilityFail", e.getServiceErrors().get(0).getCode());
        }
    }

    @Test
    public void nukeClientRetrievesChangesFromTheChangeLogAndCache() throws Exception {
        // Taken before compare, so the change logs written by compare are not older than since.
        long since = System.currentTimeMillis();
        // Stores 5 rooms at 100 before tax and 110 after, through compare's +10 rule.
        compare(double1, 5, "100");
        RetrieveAvailabilityUpdateService client = bean("ariRetrieveClient", RetrieveAvailabilityUpdateService.class);
        // The nuke retrieve model is written out in full because the imported
        // RetrieveChangeCriteria, RoomStay and Contract belong to the dswitch model.
        com.quasavex.nuke.ari.model.RetrieveChangeCriteria criteria = new com.quasavex.nuke.ari.model.RetrieveChangeCriteria();
        criteria.setHotelCode(hotel);
        criteria.setSince(since);
        criteria.setType("Change");
        // Asks for the day before to the day after. The assertion below expects the answer
        // narrowed to the single changed day.
        criteria.setDateSpan(new com.quasavex.nuke.ari.model.DateSpan(day.minusDays(1), day.plusDays(1)));
        com.quasavex.nuke.ari.model.Contract contract = new com.quasavex.nuke.ari.model.Contract("EXAMPLECH", "EXAMPLE");

        List<com.quasavex.nuke.ari.model.ARIChange> changes = client.getChanges(Collections.singletonList(criteria), contract);
        assertEquals(hotel + " " + day + " " + day, changes.get(0).getHotelCode() + " " + changes.get(0).getDateSpan().getStart() + " " + changes.get(0).getDateSpan().getEnd());
        com.quasavex.nuke.ari.model.RoomStay stay = client.getAvailabilityChange(criteria, contract).getRoomStays().get(0);
        // The expected "DBL BAR 5 100" is the category, allotment and before-tax amount that
        // compare stored a few lines up.
        assertEquals("DBL BAR 5 100", stay.getRoomTypeCode() + " " + stay.getRatePlanCode() + " " + stay.getRoomCount() + " "
                + stay.getRoomRates().get(0).getOccupancyRate().getRates().get(0).getAmountBeforeTax());

        // A month later there is no change. Both a null and an empty list of room stays are
        // accepted.
        criteria.setDateSpan(new com.quasavex.nuke.ari.model.DateSpan(day.plusMonths(1), day.plusMonths(1)));
        List<com.quasavex.nuke.ari.model.RoomStay> none = client.getAvailabilityChange(criteria, contract).getRoomStays();
        assertTrue("no change in the range: " + none, none == null || none.isEmpty());
    }

    @Test
    public void dswitchClientRetrievesChangesAndGetsServiceErrorsAsBusinessExceptions() throws Exception {
        long since = System.currentTimeMillis();
        compare(double1, 3, "90");
        com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService client = bean("ariRetrieveProxyWrapper", com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService.class);
        RetrieveChangeCriteria criteria = new RetrieveChangeCriteria();
        criteria.setHotelCode(hotel);
        criteria.setSince(since);
        // "ChangeInventory" asks only for inventory, so the stay carries the count 3 and no room
        // rates, even though compare also stored a rate of 90.
        criteria.setType("ChangeInventory");
        criteria.setDateSpan(new com.quasavex.dswitch.ari.model.DateSpan(day, day));

        assertEquals(hotel, client.getChanges(Collections.singletonList(criteria), contract()).get(0).getHotelCode());
        RoomStay stay = client.getAvailabilityChange(criteria, contract()).getRoomStays().get(0);
        assertEquals("DBL 3", stay.getRoomTypeCode() + " " + stay.getRoomCount());
        assertTrue("only the inventory was asked for: " + stay.getRoomRates(), stay.getRoomRates() == null || stay.getRoomRates().isEmpty());

        // The wrapper reports the refusal of an unknown type as a BusinessException. The test
        // expects its error code to be "NullPointerException".
        criteria.setType("Sometimes");
        try {
            client.getAvailabilityChange(criteria, contract());
            fail("an unknown type is refused");
        } catch (BusinessException e) {
            assertEquals("NullPointerException", e.getErrorCode());
        }
    }

    @Test
    public void dailyChangeIsNotifiedToTheRefreshServlet() throws Exception {
        // Registers a Change retrieve task for the hotel. Its cron names one far-off instant, so
        // no scheduled run is due during the test.
        sql("insert into retrieve_task (create_date, last_modify_date, supplier_code, hotel_code, type, retrieve_type, start_day, end_day,"
                + " priority, cron_expression, last_executed_date, last_retrieved_date) values (now(), now(), 'EXAMPLE', ?, 'Change', 'Availability',"
                + " 0, 30, 1, '0 0 0 1 1 ? 2099', now(), now())", hotel);
        try {
            // Records a Rate daily change for DBL/BAR on the test day.
            bean("dailyChangeService", DailyChangeLogService.class).save(hotel, Collections.singletonMap(new DailyRoomCategory(day, "DBL", "BAR"), DailyChange.Rate), true);
            // Counts the 'All' update tasks covering exactly the test day; start_date and end_date
            // must both match.
            String refreshed = "select count(*) from update_task where hotel_code = ? and type = 'All' and start_date = '" + day + "' and end_date = start_date";
            // Polls up to 50 times at 200 ms, about 10 s.
            for (int i = 0; i < 50 && sql(refreshed, hotel) == 0; i++) {
                Thread.sleep(200);
            }
            assertEquals(1, sql(refreshed, hotel));
        } finally {
            // The cleanup runs in finally, so both tables are cleared even when the assertion
            // fails.
            sql("delete from retrieve_task where hotel_code = ?", hotel);
            sql("delete from update_task where hotel_code = ?", hotel);
        }
    }

    @Test
    public void queuedTaskEndsPushedAndDeleted() throws Exception {
        // The change logs returned for double1 are what the task service turns into a queued
        // update task.
        List<AvailabilityChangeLog> logs = compare(double1, 6, "120");
        // another example application on the same database may take a task first: then it is queued again
        for (int queued = 0; queued < 5 && DSwitchChannelServlet.received(hotel).isEmpty(); queued++) {
            // Each round queues the task again and waits up to 100 × 200 ms for the hotel's task
            // rows to reach zero. There are at most 5 rounds, and they stop once the stub holds a
            // push for the hotel.
            bean("updateAvailabilityTaskService", UpdateAvailabilityTaskService.class).saveUpdateAvailabilityTask(logs, "Change", Collections.singleton("EXAMPLECH"));
            for (int i = 0; i < 100 && tasks() > 0; i++) {
                Thread.sleep(200);
            }
        }
        // Zero rows means the queued task was taken and deleted.
        assertEquals(0, tasks());
        RoomStay pushed = ((UpdateAvailabilityRequest) DSwitchChannelServlet.received(hotel).get(0)).getAvailabilityUpdate().getRoomStays().get(0);
        // 6 rooms at 120 are the values stored by compare, so the push was built from the changed
        // cache.
        assertEquals("DBL 6 120", pushed.getRoomTypeCode() + " " + pushed.getRoomCount() + " " + pushed.getRoomRates().get(0).getOccupancyRate().getRates().get(0).getAmountBeforeTax());
    }

    @Test
    public void failedCategoryIsResentAfterTheNextSuccess() throws Exception {
        AvailabilityRoomCategory single1 = new AvailabilityRoomCategory(day, 1, "SGL", "BAR");
        compare(double1, 2, "80");
        // Calls go through the error-handling wrapper, which the test expects to send a failed
        // category again after a later success.
        UpdateAvailabilityService handled = bean("updateAvailabilityServiceErrorHandle", UpdateAvailabilityService.class);
        DSwitchChannelServlet.fail(hotel, "UpdateAvailabilityFail", 1);
        try {
            handled.updateAvailability(update(double1), contract());
            fail("the channel answered a service error");
        } catch (ServiceErrorException e) {
            // The failed request leaves nothing in the stub's received list for the hotel.
            assertEquals(0, DSwitchChannelServlet.received(hotel).size());
        }
        // The SGL update succeeds. The two held requests are this update followed by the resent
        // DBL one.
        handled.updateAvailability(update(single1), contract());
        List<com.quasavex.dswitch.ari.wrap.Request> held = DSwitchChannelServlet.received(hotel);
        assertEquals(2, held.size());
        RoomStay resent = ((UpdateAvailabilityRequest) held.get(1)).getAvailabilityUpdate().getRoomStays().get(0);
        // Count 2 is compare's allotment for double1, not the count 1 that update put in the
        // failed request, so the resent stay carries the cache value.
        assertEquals("DBL 2", resent.getRoomTypeCode() + " " + resent.getRoomCount());
    }

    /**
     * Builds a one-stay update for the category on its check-in day with a room count of 1.
     */
    private AvailabilityUpdate update(AvailabilityRoomCategory category) {
        RoomStay stay = new RoomStay();
        stay.setDateSpan(com.quasavex.dswitch.ari.model.DateSpan.same(category.getCheckIn()));
        stay.setLengthOfStay(category.getLos());
        stay.setRoomTypeCode(category.getRoomTypeCode());
        stay.setRatePlanCode(category.getRatePlanCode());
        stay.setRoomCount(1);
        return new AvailabilityUpdate(hotel, Collections.singletonList(stay));
    }

    private List<AvailabilityChangeLog> compare(AvailabilityRoomCategory category, int allotment, String amount) throws Exception {
        ListMultimap<Integer, Rate> rates = LinkedListMultimap.create();
        // One occupancy-1 rate whose second amount is the first plus ten, e.g. "80" gives 80 and
        // 90.
        rates.put(1, new Rate(new BigDecimal(amount), new BigDecimal(amount).add(BigDecimal.TEN)));
        Map<AvailabilityRoomCategory, RoomCategoryValue> values = ImmutableMap.of(category, new RoomCategoryValue(allotment, rates));
        // Compares as type "All" and returns the change logs the compare produces.
        return bean("availabilityCacheCompareService", AvailabilityCacheCompareService.class).compare(hotel, values, "All");
    }

    /**
     * Same channel and supplier codes as the nuke-model contract in the retrieve test.
     */
    private static com.quasavex.dswitch.ari.model.Contract contract() {
        return new com.quasavex.dswitch.ari.model.Contract("EXAMPLECH", "EXAMPLE");
    }

    private int tasks() throws Exception {
        // Counts the hotel's rows in update_availability_tasks, the table the queue test waits on.
        return sql("select count(*) from update_availability_tasks where hotel_Code = ?", hotel);
    }

    /** Runs the statement with the one parameter: the count it selects, or the rows it changes. */
    private static int sql(String statement, String parameter) throws Exception {
        // Falls back to the local nuke_test database when nuke.db.url is not set.
        try (Connection connection = DriverManager.getConnection(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
                PreparedStatement prepared = connection.prepareStatement(statement)) {
            prepared.setString(1, parameter);
            // execute returns false for a statement without a result set, and the update count is
            // then the rows changed.
            if (!prepared.execute()) {
                return prepared.getUpdateCount();
            }
            ResultSet rs = prepared.getResultSet();
            // Reads the first row only. The count(*) queries used here return exactly one row.
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Package-visible shortcut to the running example's Spring beans.
     */
    static <T> T bean(String name, Class<T> type) throws Exception {
        return ExampleApp.bean(name, type);
    }
}
