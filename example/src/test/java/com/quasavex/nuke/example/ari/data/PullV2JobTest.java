/*
 * Drives the pull path end to end against the running example application. A retrieve task row is
 * inserted for a fresh hotel code, the supplier-side cache is changed through the compare service,
 * and the test polls the update_task table for a row with the expected date range and status
 * Success. That row's key links the database to the stub agent's finished results and to the
 * callback line of the "action" logger. A second code, the first with "N" appended, has an hourly
 * cron, and the test brings its retrieval about through the retrieve and refresh notification
 * URLs. The After method removes retrieve tasks of both codes by prefix.
 */
package com.quasavex.nuke.example.ari.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.change.support.AvailabilityCacheCompareService;
import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.performance.log.ConfigPerfMessageBuilderRegister;
import com.quasavex.nuke.example.ExampleApp;
import com.quasavex.stubserver.agent.AgentServlet;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/** Pull v2: a change at the supplier end reaches the update task table, and the agent's job ends it Success. */
public class PullV2JobTest {

    /**
     * A random eight-character suffix keeps this run's rows apart from others on the shared
     * database. The LIKE in deleteTasks matches both this code and the notified code built from
     * it.
     */
    private final String hotel = "V" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * Six days ahead keeps the day inside the 0 to 30 day window that insertTask gives each
     * retrieve task.
     */
    private final LocalDate day = new LocalDate().plusDays(6);

    @Test
    public void supplierChangeReachesTheUpdateTaskTable() throws Exception {
        // Gives the base URL that the notification requests below are built on.
        String base = ExampleApp.start();
        // PerfTracer's recorders are global: other tests of this JVM may have replaced the application's
        ExampleApp.bean("perfMessageBuilderRegister", ConfigPerfMessageBuilderRegister.class).notifyInit(ApplicationConfiguration.get());
        // Collects events of the "action" logger in memory so the callback line can be matched.
        // The appender is started before it is attached.
        ListAppender<ILoggingEvent> actions = new ListAppender<ILoggingEvent>();
        actions.start();
        ((Logger) LoggerFactory.getLogger("action")).addAppender(actions);
        // fires every second (RetrieveScheduler)
        insertTask(hotel, "* * * * * ?");
        // Allotment 9 is what the agent result asserted below shows as "count 9".
        change(hotel, 9);
        // The expected text uses the same "start~end status" form that awaitUpdateTask builds from
        // each row, with both dates equal to the changed day.
        String key = awaitUpdateTask(hotel, day + "~" + day + " Success");
        assertEquals("[" + hotel + " DBL/BAR " + day + " los 1 count 9]", String.valueOf(AgentServlet.finished(key).get("results")));
        // the library's @Perf on the callback bean (UpdateCallbacker), woven by service.xml's PerfInterceptor
        String callback = "<action=TaskCallback> <result=Success> <duration=";
        // Waits at most 50 rounds of 100 ms, about 5 s, because the callback line may be logged
        // after the update task row is already visible.
        for (int i = 0; i < 50 && !messages(actions).contains(callback); i++) {
            Thread.sleep(100);
        }
        // The captured messages are passed as the failure text. (?s) lets .* cross the newlines
        // that messages puts between events, and the duration digits sit between the quoted prefix
        // and the task key.
        assertTrue(messages(actions), messages(actions).matches("(?s).*" + Pattern.quote(callback) + "\\d+> <key=" + key + "> <task.result=Success>.*"));

        // fires hourly: a retrieve notification retrieves it now
        String notified = hotel + "N";
        // Under this hourly cron the task has no run due at the moment, so the retrieve is
        // expected to come from the notification below.
        insertTask(notified, "0 0 * * * ?");
        change(notified, 4);
        // The one-day start and end range matches the change made just before.
        assertEquals("ok", IOUtils.toString(new URL(base + "/ari/v2/retrieve/notify?supplier=EXAMPLE&hotel=" + notified
                + "&type=Change&start=" + day + "&end=" + day).openStream(), "UTF-8"));
        awaitUpdateTask(notified, day + "~" + day + " Success");

        // a refresh notification makes an update task of its own range
        LocalDate next = day.plusDays(1);
        // Uses the following day, which saw no change, so a Success row for exactly that day comes
        // from the refresh notification's own range.
        assertEquals("ok", IOUtils.toString(new URL(base + "/ari/refresh/notify?supplier=EXAMPLE&hotel=" + notified
                + "&type=Change&start=" + next + "&end=" + next).openStream(), "UTF-8"));
        awaitUpdateTask(notified, next + "~" + next + " Success");
    }

    @After
    public void deleteTasks() throws Exception {
        // Deletes by prefix, so rows of both the base hotel code and the "N" code go.
        try (Connection connection = AriDataJobsTest.connection()) {
            connection.createStatement().executeUpdate("delete from retrieve_task where hotel_code like '" + hotel + "%'");
        }
    }

    /**
     * Inserts a Change/Availability retrieve task for supplier EXAMPLE over days 0 to 30 with
     * priority 1. Both its last executed and last retrieved times are set to now.
     */
    private void insertTask(String hotelCode, String cron) throws Exception {
        try (Connection connection = AriDataJobsTest.connection();
                PreparedStatement insert = connection.prepareStatement("insert into retrieve_task (create_date, last_modify_date, supplier_code, hotel_code, type,"
                        + " retrieve_type, start_day, end_day, priority, cron_expression, last_executed_date, last_retrieved_date)"
                        + " values (now(), now(), 'EXAMPLE', ?, 'Change', 'Availability', 0, 30, 1, ?, ?, ?)")) {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            insert.setString(1, hotelCode);
            insert.setString(2, cron);
            insert.setTimestamp(3, now);
            insert.setTimestamp(4, now);
            insert.executeUpdate();
        }
    }

    /**
     * Hands one category (the test day, length of stay 1, DBL/BAR) with the given allotment and
     * one occupancy-1 rate of 100 and 110 to the compare service as a "Change".
     */
    private void change(String hotelCode, int allotment) throws Exception {
        ListMultimap<Integer, Rate> rates = LinkedListMultimap.create();
        rates.put(1, new Rate(new BigDecimal("100"), new BigDecimal("110")));
        ExampleApp.bean("availabilityCacheCompareService", AvailabilityCacheCompareService.class)
                .compare(hotelCode, ImmutableMap.of(new AvailabilityRoomCategory(day, 1, "DBL", "BAR"), new RoomCategoryValue(allotment, rates)), "Change");
    }

    /**
     * Iterates over a copy of the appender's list because logging threads may add events during
     * the loop. Each formatted message ends in a newline.
     */
    private static String messages(ListAppender<ILoggingEvent> appender) {
        StringBuilder messages = new StringBuilder();
        for (ILoggingEvent event : new ArrayList<ILoggingEvent>(appender.list)) {
            messages.append(event.getFormattedMessage()).append('\n');
        }
        return messages.toString();
    }

    /** Waits for the update task of the hotel with "start~end status", and gives its key. */
    private String awaitUpdateTask(String hotelCode, String expected) throws Exception {
        // Keeps the last row seen so a timeout message shows what the table held.
        String last = null;
        // Up to 150 rounds of 200 ms, about 30 s. Each round opens a new connection and queries
        // again, so rows committed since the last round are read.
        for (int i = 0; i < 150; i++) {
            try (Connection connection = AriDataJobsTest.connection();
                    PreparedStatement query = connection.prepareStatement("select task_key, start_date, end_date, status from update_task where hotel_code = ?")) {
                query.setString(1, hotelCode);
                ResultSet rs = query.executeQuery();
                while (rs.next()) {
                    // java.sql.Date prints as year-month-day, like Joda's LocalDate, so the built
                    // text compares directly with the expected string.
                    last = rs.getDate(2) + "~" + rs.getDate(3) + " " + rs.getString(4);
                    if (expected.equals(last)) {
                        return rs.getString(1);
                    }
                }
            }
            Thread.sleep(200);
        }
        // Always fails at this point with the last row seen. The null return is only reached if
        // the assertion does not throw.
        assertTrue("update task of " + hotelCode + ": " + last, false);
        return null;
    }
}
