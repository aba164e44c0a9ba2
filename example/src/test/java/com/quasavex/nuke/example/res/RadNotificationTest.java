/*
 * Sends RAD notifications to /rad/notification through a fresh proxy on each call. It then reads
 * MariaDB directly to check the split reservations, their results and their history rows. Each
 * test uses a unique id, so the queries see only rows this run wrote. The first test follows
 * confirm, modify and cancel and a repeated cancel; the second checks name romanization and a
 * confirm refused after a cancel.
 */
package com.quasavex.nuke.example.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.rad.RADReservationNotificationServiceProxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * RAD through /rad/notification: wrapper, romanization, split support with the splits, their
 * history and results in MariaDB; the supplier decides by the notify decision table.
 */
public class RadNotificationTest {

    private static ReservationNotificationConfirmation send(String id, String status, int rooms, String givenName, String surname) throws Exception {
        RADReservationNotificationServiceProxy proxy = new RADReservationNotificationServiceProxy();
        proxy.setUrlWrapper(Reservations.url("/rad/notification"));
        return proxy.sendReservation(Reservations.rad(id, status, rooms, givenName, surname), Reservations.radContract());
    }

    private static String query(String sql, String id) throws Exception {
        // The database URL comes from the nuke.db.url system property, with a local default. The
        // first column of each row is joined with spaces in the query's order, so a missing row
        // shifts every value and fails the comparison.
        Connection connection = DriverManager.getConnection(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
        try {
            java.sql.PreparedStatement statement = connection.prepareStatement(sql);
            statement.setString(1, id);
            ResultSet resultSet = statement.executeQuery();
            StringBuilder rows = new StringBuilder();
            while (resultSet.next()) {
                rows.append(resultSet.getString(1)).append(' ');
            }
            // trim drops the trailing space, and a query with no rows yields an empty string.
            return rows.toString().trim();
        } finally {
            connection.close();
        }
    }

    @Test
    public void confirmModifyAndCancelAreStoredWithTheirHistoryAndResults() throws Exception {
        String id = "RAD" + System.nanoTime();
        // Confirming two rooms makes two splits; modifying to three rooms adds a third.
        assertEquals(2, send(id, "confirmed", 2, "Anna", "Smith").getSupplierReservationId().split(";").length);
        assertEquals(3, send(id, "modified", 3, "Anna", "Smith").getSupplierReservationId().split(";").length);
        ReservationNotificationConfirmation cancelled = send(id, "cancelled", 3, "Anna", "Smith");
        assertEquals("cancelled", cancelled.getProperty("notify.status"));
        // Ordering by split id and then row id groups each split's rows in insertion order.
        String order = "select status from %s where derby_reservation_id = ? order by split_derby_reservation_id, id";
        assertEquals("Cancelled Cancelled Cancelled", query(String.format(order, "hotel_reservation"), id));
        assertEquals("Cancelled Cancelled Cancelled", query(String.format(order, "hotel_reservation_result"), id));
        // Splits 1 and 2 pass through Confirmed, Modified and Cancelled. Split 3, created by the
        // modify, has only Confirmed and Cancelled: 3 + 3 + 2 = 8 rows.
        assertEquals("Confirmed Modified Cancelled Confirmed Modified Cancelled Confirmed Cancelled",
                query(String.format(order, "hotel_reservation_history"), id));
        // a repeated cancel is answered from what was stored, without another call or history row
        assertEquals(cancelled.getSupplierReservationId(), send(id, "cancelled", 3, "Anna", "Smith").getSupplierReservationId());
        // The count is still 8 after the repeated cancel, proving that no history row was added.
        assertEquals(8, query(String.format(order, "hotel_reservation_history"), id).split(" ").length);
    }

    @Test
    public void guestNamesAreRomanizedAndTheDecisionTableRefusesAConfirmAfterCancel() throws Exception {
        String id = "RAD" + System.nanoTime();
        // The given name in Cyrillic and the ü in the surname must be stored as Anna Mueller, so ü
        // romanizes to ue.
        send(id, "confirmed", 1, "Анна", "Müller");
        assertEquals("Anna Mueller", query("select concat(customer_given_name, ' ', customer_surname) from hotel_reservation where derby_reservation_id = ?", id));
        send(id, "cancelled", 1, "Anna", "Mueller");
        try {
            // This id is already cancelled, so the decision table refuses a new confirm; fail()
            // runs only if the send succeeds.
            send(id, "confirmed", 1, "Anna", "Mueller");
            fail();
        } catch (BusinessException e) {
            assertEquals("InvalidNotification", e.getErrorCode());
        }
    }
}
