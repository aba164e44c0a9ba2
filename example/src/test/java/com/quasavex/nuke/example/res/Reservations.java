/*
 * Static builders for the reservation tests' request data. url joins the running example's base
 * address with a path. rac builds a RAC reservation with one room stay and one room rate spanning
 * the whole stay. rad builds a RAD reservation for a fixed stay at hotel H1. contract and
 * radContract give each model's channel and supplier codes.
 */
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
import java.util.Properties;

import org.joda.time.LocalDate;

/** What the reservation tests send: reservations of STD/BAR rooms at 100 (110 after tax) a night. */
final class Reservations {

    /**
     * The private constructor keeps the class to its static builders.
     */
    private Reservations() {
    }

    static URLWrapper url(String path) throws Exception {
        // The wrapper pairs the full URL with the name test.
        return new URLWrapper(ExampleApp.start() + path, "test");
    }

    static Contract contract() {
        Contract contract = new Contract();
        contract.setChannelCode("AA5106D3239972C3DB2C053004C9516DB418");
        // Every test targets supplier EXAMPLE; the channel code is passed through unchanged.
        contract.setSupplierCode("EXAMPLE");
        return contract;
    }

    /**
     * Check-in is today plus daysAhead and check-out is nights later. With nights 2 and daysAhead
     * 10, the stay runs from day 10 to day 12. Prices scale only through rooms and nights, since
     * the rate is per room per night.
     */
    static Reservation rac(String hotelCode, int rooms, int nights, int daysAhead) {
        LocalDate checkin = LocalDate.now().plusDays(daysAhead);
        DateSpan stay = new DateSpan(checkin.toDate(), checkin.plusDays(nights).toDate());
        RoomRate roomRate = new RoomRate();
        roomRate.setDateSpan(stay);
        // Per the class comment, the rate is 110 after tax and 100 before, which gives the tests'
        // totals: 440 for two rooms and two nights.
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
        // A nanoTime-based channel reservation id keeps each built reservation distinct across
        // calls.
        reservation.setChannelReservationId("CH" + System.nanoTime());
        reservation.setHotel(hotel);
        reservation.setCustomer(new Guest("Anna", "Smith", "1", "a@example.org"));
        // The customer object is also the single guest.
        reservation.setGuests(Collections.singletonList(reservation.getCustomer()));
        return reservation;
    }

    /**
     * The stay is fixed at 10 to 12 days ahead, two nights, at hotel H1. The caller's id serves as
     * both the reservation id and the channel reservation id, so notifications repeated with one
     * id act on the same reservation. The status string decides whether a notification is a
     * confirm, a modify or a cancel.
     */
    static com.quasavex.dswitch.rad.model.Reservation rad(String id, String status, int rooms, String givenName, String surname) {
        com.quasavex.dswitch.rad.model.DateSpan stay = new com.quasavex.dswitch.rad.model.DateSpan();
        stay.setStartDate(LocalDate.now().plusDays(10).toDate());
        stay.setEndDate(LocalDate.now().plusDays(12).toDate());
        com.quasavex.dswitch.rad.model.GuestCount guestCount = new com.quasavex.dswitch.rad.model.GuestCount();
        guestCount.setAdultCount(2);
        com.quasavex.dswitch.rad.model.RoomStay roomStay = new com.quasavex.dswitch.rad.model.RoomStay();
        roomStay.setRoomTypeCode("STD");
        roomStay.setRatePlanCode("BAR");
        roomStay.setRoomCount(rooms);
        roomStay.setDateSpan(stay);
        roomStay.setGuestCount(guestCount);
        com.quasavex.dswitch.rad.model.Hotel hotel = new com.quasavex.dswitch.rad.model.Hotel();
        hotel.setCode("H1");
        hotel.setRoomStays(Collections.singletonList(roomStay));
        com.quasavex.dswitch.rad.model.Guest customer = new com.quasavex.dswitch.rad.model.Guest();
        customer.setGivenName(givenName);
        customer.setSurname(surname);
        // The customer carries a country.code property of DE.
        customer.setProperties(new Properties());
        customer.getProperties().setProperty("country.code", "DE");
        com.quasavex.dswitch.rad.model.Reservation reservation = new com.quasavex.dswitch.rad.model.Reservation();
        reservation.setReservationId(id);
        reservation.setChannelReservationId(id);
        reservation.setStatus(status);
        reservation.setHotel(hotel);
        reservation.setCustomer(customer);
        reservation.setGuests(Collections.singletonList(customer));
        return reservation;
    }

    static com.quasavex.dswitch.rad.model.Contract radContract() {
        com.quasavex.dswitch.rad.model.Contract contract = new com.quasavex.dswitch.rad.model.Contract();
        contract.setChannelCode("BOOKINGCOM");
        contract.setSupplierCode("EXAMPLE");
        return contract;
    }
}
