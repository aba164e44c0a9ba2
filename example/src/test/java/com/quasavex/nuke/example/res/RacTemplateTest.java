/*
 * Calls /rac/template through the RAC proxy. It checks that a channel total disagreeing with the
 * rate expression plus fees is refused with a categorized error code. A matching total then books
 * and returns a cancel policy whose charge the later cancel follows. A second test points both a
 * RAC and a RAD proxy at a port with no listener and expects each to raise NetworkException.
 */
package com.quasavex.nuke.example.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.NetworkException;
import com.quasavex.nuke.common.adapter.rac.RACReservationServiceProxy;
import com.quasavex.nuke.common.adapter.rad.RADReservationNotificationServiceProxy;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.util.Properties;

import org.junit.Test;

/**
 * RAC through /rac/template: the reservation template checks the channel total against the rate
 * expression with its fees and refuses a discrepancy as a categorized error; the supplier's
 * confirmation carries its cancel policy, and its cancel charge follows it.
 */
public class RacTemplateTest {

    @Test
    public void channelTotalIsCheckedByTheRateExpressionAndTheCancelChargeFollowsThePolicy() throws Exception {
        RACReservationServiceProxy proxy = new RACReservationServiceProxy();
        proxy.setUrlWrapper(Reservations.url("/rac/template"));
        // 2 nights at 100 plus 10% VAT a night: 220, arriving in 2 days
        Reservation reservation = Reservations.rac("H1", 1, 2, 2);
        // The expression adds the VAT fee to AmountBeforeTax. With VAT at 10% per room per night,
        // the template computes 2 × 100 × 1.1 = 220, so a channel total of 200 is a discrepancy.
        reservation.setProperty("rate.expression", "#AmountBeforeTax+VAT");
        reservation.setProperty("channel.total.currency", "USD");
        reservation.setProperty("channel.total.before.tax", "200");
        // Reservations.rac sets no properties on the room stay, so a new Properties is installed
        // before the fee key is put in.
        reservation.getHotel().getRoomStays().get(0).setProperties(new Properties());
        reservation.getHotel().getRoomStays().get(0).getProperties().setProperty("fee", "VAT:PerRoomPerNight:Percent:10");
        try {
            proxy.bookReservation(reservation, Reservations.contract(), ActionType.COMMIT);
            fail();
        } catch (BusinessException e) {
            assertEquals("DiscrepancyRate", e.getErrorCode());
        }
        // The same reservation object is sent again with the matching total of 220, so only that
        // value changes between the refused and the accepted booking.
        reservation.setProperty("channel.total.before.tax", "220");
        ReservationConfirmation booked = proxy.bookReservation(reservation, Reservations.contract(), ActionType.COMMIT);
        assertEquals("2PM3D50P_1D100P_1N", booked.getProperties().getProperty("cancel.policy"));
        // 3 days before arrival has passed, 1 day before not yet: 50% of 200
        assertEquals("100.00", proxy.cancelReservation(booked.getReservationId(), Reservations.contract()).getProperty("cancel.charge"));
    }

    @Test
    public void deadEndpointsComeBackAsNetworkException() throws Exception {
        // Binding port 0 on loopback and closing the socket yields a port that very likely has no
        // listener when the proxies connect.
        int free;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            free = socket.getLocalPort();
        }
        URLWrapper dead = new URLWrapper("http://127.0.0.1:" + free + "/example/rac/template", "dead");
        RACReservationServiceProxy rac = new RACReservationServiceProxy();
        rac.setUrlWrapper(dead);
        RADReservationNotificationServiceProxy rad = new RADReservationNotificationServiceProxy();
        rad.setUrlWrapper(dead);
        // The RAD call runs only after the RAC call has failed as expected. If the RAC call
        // returned instead, fail() raises an AssertionError, which the catch does not intercept.
        try {
            rac.cancelReservation("X", Reservations.contract());
            fail();
        } catch (NetworkException e) {
            try {
                rad.sendReservation(Reservations.rad("X", "cancelled", 1, "A", "B"), Reservations.radContract());
                fail();
            } catch (NetworkException expected) {
                // both proxies
            }
        }
    }
}
