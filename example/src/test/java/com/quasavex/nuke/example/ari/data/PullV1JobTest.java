/*
 * End-to-end test of pull v1. It sets the stub position service for each hotel to the running app
 * and inserts retrieve tasks straight into example_retrieve_task. It then logs an availability
 * change through AvailabilityCacheCompareService and polls the ExampleAriUpdateService bean until
 * an AvailabilityUpdate for that hotel arrives. Two routes are covered: a task due every second,
 * and a task that does not fire during the test, started instead by the notify URL. deleteTasks
 * removes every task whose hotel code starts with this test's hotel, which includes the N-suffixed
 * one.
 */
package com.quasavex.nuke.example.ari.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.RoomStay;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.AvailabilityCacheCompareService;
import com.quasavex.nuke.example.ExampleApp;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;

/** Pull v1: a change at the supplier end (the example's own ARI retrieve API) reaches the user's update service. */
public class PullV1JobTest {

    /**
     * P plus eight random UUID characters. The notified hotel appends N, so both share this prefix
     * for the cleanup's like pattern.
     */
    private final String hotel = "P" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Four days ahead: the single day that each change and the notify request cover.
     */
    private final LocalDate day = new LocalDate().plusDays(4);

    @Test
    public void supplierChangeReachesTheUserUpdateService() throws Exception {
        String base = ExampleApp.start();
        // Calls setPosition on the JSON-RPC stub at /stub/aps with the key ari.EXAMPLE. plus the
        // hotel, and the app's base URL.
        new com.quasavex.nuke.common.ws.client.JSONRPCClient().service(base + "/stub/aps", "setPosition", "ari.EXAMPLE." + hotel, base);
        // every second, by the schedule of RetrieveUpdateJobManager
        insertTask(hotel, "* * * * * ?");
        // An allotment of 7 for DBL/BAR, which the update must carry as its room count.
        change(hotel, 7);
        assertEquals("DBL BAR 7", awaitStay(hotel, 7));

        // a task that never fires, refreshed by the notification servlet
        String notified = hotel + "N";
        new com.quasavex.nuke.common.ws.client.JSONRPCClient().service(base + "/stub/aps", "setPosition", "ari.EXAMPLE." + notified, base);
        // A cron whose only firing lies far in the future, so during the test only the
        // notification can start this task.
        insertTask(notified, "0 0 0 1 1 ? 2099");
        change(notified, 3);
        // supplier, hotel, type and the one-day range match the task and the change. The test
        // requires the literal body ok.
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/ari/v1/retrieve/notify?supplier=EXAMPLE&hotel=" + notified
                + "&type=Change&start=" + day + "&end=" + day).openConnection();
        assertEquals("ok", IOUtils.toString(connection.getInputStream(), "UTF-8"));
        assertEquals("DBL BAR 3", awaitStay(notified, 3));
    }

    @After
    public void deleteTasks() throws Exception {
        try (Connection connection = AriDataJobsTest.connection()) {
            connection.createStatement().executeUpdate("delete from example_retrieve_task where hotel_code like '" + hotel + "%'");
        }
    }

    private void insertTask(String hotelCode, String cron) throws Exception {
        // Each task row has start_day 0, end_day 30, max_length_of_stay 3 and priority 1.
        // last_executed_date is a fixed early time, and last_retrieved_date is set to now through
        // the third parameter.
        try (Connection connection = AriDataJobsTest.connection();
                PreparedStatement insert = connection.prepareStatement("insert into example_retrieve_task (create_date, last_modify_date, supplier_code, hotel_code, type,"
                        + " start_day, end_day, max_length_of_stay, priority, cron_expression, last_executed_date, last_retrieved_date)"
                        + " values (now(), now(), 'EXAMPLE', ?, 'Change', 0, 30, 3, 1, ?, '1970-01-01 00:00:01', ?)")) {
            insert.setString(1, hotelCode);
            insert.setString(2, cron);
            insert.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            insert.executeUpdate();
        }
    }

    private void change(String hotelCode, int allotment) throws Exception {
        ListMultimap<Integer, Rate> rates = LinkedListMultimap.create();
        // One rate under key 1 with amounts 100 and 110; only the allotment is checked downstream.
        rates.put(1, new Rate(new BigDecimal("100"), new BigDecimal("110")));
        ExampleApp.bean("availabilityCacheCompareService", AvailabilityCacheCompareService.class)
                .compare(hotelCode, ImmutableMap.of(new AvailabilityRoomCategory(day, 1, "DBL", "BAR"), new RoomCategoryValue(allotment, rates)), "Change");
    }

    private String awaitStay(String hotelCode, int roomCount) throws Exception {
        // Polls up to 100 times with 200 ms sleeps, about 20 seconds, over every update the bean
        // has received, matching on the hotel code.
        ExampleAriUpdateService user = ExampleApp.bean("exampleAriUpdateService", ExampleAriUpdateService.class);
        for (int i = 0; i < 100; i++) {
            for (Object update : user.getReceived()) {
                if (update instanceof AvailabilityUpdate && hotelCode.equals(((AvailabilityUpdate) update).getHotelCode())) {
                    // Only the first room stay is read, formatted as room type, rate plan and room
                    // count, for example DBL BAR 7.
                    RoomStay stay = ((AvailabilityUpdate) update).getRoomStays().get(0);
                    return stay.getRoomTypeCode() + " " + stay.getRatePlanCode() + " " + stay.getRoomCount();
                }
            }
            Thread.sleep(200);
        }
        // Fails the test after the last poll; the return after it is never reached.
        assertTrue("no update of hotel " + hotelCode + " reached the user's service", false);
        return null;
    }
}
