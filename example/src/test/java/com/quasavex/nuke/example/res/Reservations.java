package com.quasavex.nuke.example.res;

import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomRate;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.example.ExampleApp;

import java.math.BigDecimal;
import java.util.Collections;

import org.joda.time.LocalDate;

/** What the reservation tests send: a RAC reservation of rooms at 100 (110 after tax) a night, 10 days ahead. */
final class Reservations {

    private Reservations() {
    }

    static URLWrapper url(String path) throws Exception {
        return new URLWrapper(ExampleApp.start() + path, "test");
    }

    static Contract contract() {
        Contract contract = new Contract();
        contract.setChannelCode("AA5106D3239972C3DB2C053004C9516DB418");
        contract.setSupplierCode("EXAMPLE");
        return contract;
    }

    static Reservation rac(String hotelCode, int rooms, int nights, String surname) {
        LocalDate checkin = LocalDate.now().plusDays(10);
        DateSpan stay = new DateSpan(checkin.toDate(), checkin.plusDays(nights).toDate());
        RoomRate roomRate = new RoomRate();
        roomRate.setDateSpan(stay);
        roomRate.setRate(new Rate("USD", new BigDecimal("110"), new BigDecimal("100")));
        RoomStay roomStay = new RoomStay();
        roomStay.setRoomTypeCode("STD");
        roomStay.setRatePlanCode("BAR");
        roomStay.setRoomCount(rooms);
        roomStay.setGuestCount(new GuestCount(2, 0));
        roomStay.setDateSpan(stay);
        roomStay.setRoomRates(Collections.singletonList(roomRate));
        Hotel hotel = new Hotel();
        hotel.setCode(hotelCode);
        hotel.setRoomStays(Collections.singletonList(roomStay));
        Reservation reservation = new Reservation();
        reservation.setChannelReservationId("CH" + System.nanoTime());
        reservation.setHotel(hotel);
        reservation.setCustomer(new Guest("Anna", surname, "1", "a@example.org"));
        return reservation;
    }
}
