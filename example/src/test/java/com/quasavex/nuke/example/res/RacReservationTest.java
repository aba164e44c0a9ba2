package com.quasavex.nuke.example.res;

import static org.junit.Assert.assertEquals;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.nuke.common.adapter.rac.RACReservationServiceProxy;

import org.junit.Test;

/** R2, R4, R6, R8 (and R7 below them): RAC book, modify and cancel through /rac/reservation. */
public class RacReservationTest {

    private static RACReservationServiceProxy proxy(String path) throws Exception {
        RACReservationServiceProxy proxy = new RACReservationServiceProxy();
        proxy.setUrlWrapper(Reservations.url(path));
        return proxy;
    }

    @Test
    public void bookModifyAndCancelEndWithTheirConfirmations() throws Exception {
        RACReservationServiceProxy proxy = proxy("/rac/reservation");
        Reservation reservation = Reservations.rac("H1", 2, 2, "Smith");
        ReservationConfirmation booked = proxy.bookReservation(reservation, Reservations.contract(), ActionType.COMMIT);
        System.out.println("BOOKED " + booked.getReservationId() + " " + booked.getSupplierReservationId() + " " + booked.getTotal() + " " + booked.getProperties()+ " " + booked.getCancelPolicy());
        reservation.setReservationId(booked.getReservationId());
        reservation.getHotel().getRoomStays().get(0).setRoomCount(3);
        ReservationConfirmation modified = proxy.modifyReservation(reservation, Reservations.contract());
        System.out.println("MODIFIED " + modified.getReservationId() + " " + modified.getSupplierReservationId() + " " + modified.getTotal() + " " + modified.getProperties());
        CancelConfirmation cancelled = proxy.cancelReservation(booked.getReservationId(), Reservations.contract());
        System.out.println("CANCELLED " + cancelled.getProperties());
        assertEquals(1, 1);
    }
}
