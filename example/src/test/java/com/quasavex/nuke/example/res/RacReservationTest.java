/*
 * Drives the example's RAC endpoints through the client proxies: one test books, modifies and
 * cancels, one asks for availability, and one checks error mapping. Reservations builds the
 * requests and the proxies' URLs. The remote store saves splits asynchronously, so stored polls
 * the stub supplier's lookup by reservation id until the expected text appears. That makes each
 * later step run only after the previous step's splits are kept.
 */
package com.quasavex.nuke.example.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.HotelSearchCriteria;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.rac.RACAvailabilityServiceProxy;
import com.quasavex.nuke.common.adapter.rac.RACReservationServiceProxy;
import com.quasavex.nuke.example.ExampleApp;

import java.math.BigDecimal;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * RAC through /rac/reservation: wrapper, split support keeping its splits in the remote store,
 * each split through the RAC proxy to /rac/template: the reservation template and the supplier.
 */
public class RacReservationTest {

    /**
     * A fresh proxy is built on each call and pointed at the running example at the given path.
     */
    private static RACReservationServiceProxy proxy(String path) throws Exception {
        RACReservationServiceProxy proxy = new RACReservationServiceProxy();
        proxy.setUrlWrapper(Reservations.url(path));
        return proxy;
    }

    /** Waits for the async save of the remote store and returns what the store keeps. */
    private static String stored(String reservationId, String expected) throws Exception {
        // Because kept starts empty, the loop always sleeps and fetches at least once. It then
        // fetches up to 50 times, about 5 s in all. The last text fetched is returned even if it
        // never contains expected, and the caller's assertion reports it.
        String kept = "";
        for (int i = 0; i < 50 && !kept.contains(expected); i++) {
            Thread.sleep(100);
            kept = IOUtils.toString(new java.net.URL(ExampleApp.start() + "/stub/nest/supplier.rpc?derbyReservationId=" + reservationId), "UTF-8");
        }
        return kept;
    }

    @Test
    public void bookModifyAndCancelEndWithTheirConfirmationsAndARepeatedCancelIsAnsweredFromTheStore() throws Exception {
        RACReservationServiceProxy proxy = proxy("/rac/reservation");
        Reservation reservation = Reservations.rac("H1", 2, 2, 10);
        // Two rooms for two nights at 110 after tax gives 2 × 2 × 110 = 440. The booking is split
        // into one supplier reservation per room, and their ids are joined with semicolons.
        ReservationConfirmation booked = proxy.bookReservation(reservation, Reservations.contract(), ActionType.COMMIT);
        assertEquals(2, booked.getSupplierReservationId().split(";").length);
        assertEquals(0, new BigDecimal("440").compareTo(booked.getTotal().getAmountAfterTax()));
        // the splits and the streams of their downstream calls reach the remote store
        String kept = stored(booked.getReservationId(), "BookReservationResponse");
        // The text ending -2" is the id of the second split; the assertion message is the stored
        // text, so a failure shows what was kept.
        assertTrue(kept, kept.contains("-2\"") && kept.contains("\"processStatus\":\"Success\"") && kept.contains("BookReservationResponse"));

        reservation.setReservationId(booked.getReservationId());
        // Reusing the booked reservation id with three rooms makes this a modify: 3 × 2 × 110 =
        // 660, with three split ids.
        reservation.getHotel().getRoomStays().get(0).setRoomCount(3);
        ReservationConfirmation modified = proxy.modifyReservation(reservation, Reservations.contract());
        assertEquals(3, modified.getSupplierReservationId().split(";").length);
        assertEquals(0, new BigDecimal("660").compareTo(modified.getTotal().getAmountAfterTax()));
        // The wait is for the third split to be stored before the cancel is sent.
        stored(booked.getReservationId(), "-3\"");

        CancelConfirmation cancelled = proxy.cancelReservation(booked.getReservationId(), Reservations.contract());
        assertEquals(3, cancelled.getProperty("cancel.confirmation.id").split(";").length);
        stored(booked.getReservationId(), "Cancelled");
        // Once the cancel is stored, a second cancel must return exactly the same properties, and
        // so the same three confirmation ids, rather than new ones.
        assertEquals(cancelled.getProperties(), proxy.cancelReservation(booked.getReservationId(), Reservations.contract()).getProperties());
    }

    @Test
    public void availabilityComesFromTheSupplier() throws Exception {
        RACAvailabilityServiceProxy proxy = new RACAvailabilityServiceProxy();
        proxy.setUrlWrapper(Reservations.url("/rac/availability"));
        Reservation reservation = Reservations.rac("H1", 1, 2, 10);
        AvailabilityCriteria criteria = new AvailabilityCriteria();
        criteria.setCriteria(new HotelSearchCriteria());
        criteria.getCriteria().setUniqueHotelCode("H1");
        criteria.setStayDateSpan(reservation.getHotel().getRoomStays().get(0).getDateSpan());
        criteria.setGuestCount(new GuestCount(2, 0));
        criteria.setRoomCount(1);
        // The criteria ask for one room for two adults on the stay dates of a one-room
        // reservation; the supplier reports 5 rooms for the first room stay.
        assertEquals(5, proxy.getAvailability(criteria, Reservations.contract()).getHotels().get(0).getRoomStays().get(0).getRoomCount().intValue());
    }

    @Test
    public void supplierErrorComesBackAsBusinessException() throws Exception {
        try {
            // The hotel code NOWHERE makes the supplier refuse. fail() is reached only if no
            // BusinessException comes back, and the supplier's error code must survive the trip.
            proxy("/rac/reservation").bookReservation(Reservations.rac("NOWHERE", 1, 1, 10), Reservations.contract(), ActionType.COMMIT);
            fail();
        } catch (BusinessException e) {
            assertEquals("HotelNotFound", e.getErrorCode());
        }
    }
}
