/*
 * Tests the reservation check, splitting by room count, match measuring and operation building on
 * one sample reservation: hotel H1, two rooms of RT/RP for two nights and three guests. checker
 * wires a DefaultReservationCheckService to a stub availability service. The stub either throws
 * the failure it was given, or returns one hotel whose room stay offers the given number of rooms
 * and carries supplier.rate.key K1. The check then compares the hotel total worked out from that
 * availability with the channel total stored in the reservation's properties.
 */
package com.quasavex.nuke.common.adapter.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quasavex.dswitch.rac.AvailabilityService;
import com.quasavex.dswitch.rac.model.Availability;
import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomRate;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.InsufficientAvailabilityException;
import com.quasavex.nuke.common.adapter.rac.defaults.DefaultOperationService;
import com.quasavex.nuke.common.adapter.rac.defaults.DefaultReservationCheckService;
import com.quasavex.nuke.common.adapter.rac.defaults.DefaultReservationConvertor;
import com.quasavex.nuke.common.adapter.rac.defaults.MatchMeasureType;
import com.quasavex.nuke.common.adapter.rac.defaults.SimpleAvailabilityCriteriaBuilder;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.domain.RoomStayDomain;
import com.quasavex.nuke.common.adapter.rac.split.RoomCountReservationStrategy;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;

import org.joda.time.LocalDate;
import org.junit.Test;

public class ReservationCheckAndSplitTest {

    /**
     * The fixed check-in date that every room stay and room rate in these tests starts from.
     */
    private static final LocalDate CHECKIN = new LocalDate(2026, 12, 20);

    /** 2 nights of RT/RP for 2 adults, rate 100 before / 110 after tax */
    private static RoomStay roomStay(int roomCount) {
        RoomRate roomRate = new RoomRate();
        // The rate covers both nights, from check-in to two days later.
        roomRate.setDateSpan(new DateSpan(CHECKIN.toDate(), CHECKIN.plusDays(2).toDate()));
        roomRate.setRate(new Rate("USD", new BigDecimal("110"), new BigDecimal("100")));
        RoomStay roomStay = new RoomStay();
        roomStay.setRoomTypeCode("RT");
        roomStay.setRatePlanCode("RP");
        roomStay.setDateSpan(new DateSpan(CHECKIN.toDate(), CHECKIN.plusDays(2).toDate()));
        roomStay.setGuestCount(new GuestCount(2, 0));
        roomStay.setRoomCount(roomCount);
        roomStay.setRoomRates(Lists.newArrayList(roomRate));
        // A fresh Properties is set so that callers, like the stub below, can add keys without a
        // null check.
        roomStay.setProperties(new Properties());
        return roomStay;
    }

    static Reservation reservation() {
        Hotel hotel = new Hotel();
        hotel.setCode("H1");
        // Two rooms, so a split into single rooms gives two reservations.
        hotel.setRoomStays(Lists.newArrayList(roomStay(2)));
        Reservation reservation = new Reservation();
        reservation.setReservationId("R1");
        reservation.setHotel(hotel);
        reservation.setProperties(new Properties());
        // Three guests for two rooms, so the split cannot share them evenly.
        reservation.setGuests(Lists.newArrayList(new Guest("A", "One", null, null), new Guest("B", "Two", null, null), new Guest("C", "Three", null, null)));
        return reservation;
    }

    static DefaultReservationCheckService checker(final int availableRooms, final RuntimeException failure) {
        DefaultReservationCheckService service = new DefaultReservationCheckService();
        service.setAvailabilityCriteriaBuilder(new SimpleAvailabilityCriteriaBuilder());
        service.setAvailabilityService(new AvailabilityService() {
            @Override
            public Availability getAvailability(AvailabilityCriteria criteria, Contract contract) {
                // A non-null failure is thrown on every availability call, before any availability
                // is built.
                if (failure != null) {
                    throw failure;
                }
                RoomStay available = roomStay(availableRooms);
                // This key should reach the check result, as
                // checkComparesTheHotelTotalWithTheChannelTotal asserts.
                available.getProperties().setProperty("supplier.rate.key", "K1");
                Hotel hotel = new Hotel();
                hotel.setRoomStays(Lists.newArrayList(available));
                Availability availability = new Availability();
                availability.setHotels(Lists.newArrayList(hotel));
                return availability;
            }
        });
        return service;
    }

    @Test
    public void checkComparesTheHotelTotalWithTheChannelTotal() {
        Reservation reservation = reservation();
        reservation.setProperty("channel.total.currency", "USD");
        // 440.50 differs from the hotel's 440 after tax by 0.50, and the check still passes.
        reservation.setProperty("channel.total.after.tax", "440.50");
        ReservationCheckService.CheckResult result = checker(5, null).check(reservation, new Contract());
        // 2 rooms x 2 nights
        assertEquals(new BigDecimal("400"), result.getRate().getAmountBeforeTax());
        // 2 rooms x 2 nights x 110 = 440.
        assertEquals(new BigDecimal("440"), result.getRate().getAmountAfterTax());
        assertEquals("K1", result.getProperties().getProperty("supplier.rate.key"));
    }

    @Test
    public void checkFailsOnRateAvailabilityOrSupplierErrors() {
        Reservation reservation = reservation();
        reservation.setProperty("channel.total.currency", "USD");
        // A channel total of 400 against the hotel's 440 makes the check fail with
        // DiscrepancyRate.
        reservation.setProperty("channel.total.after.tax", "400");
        try {
            checker(5, null).check(reservation, new Contract());
            fail();
        } catch (BusinessException e) {
            assertEquals("DiscrepancyRate", e.getErrorCode());
        }
        try {
            // Only one room is offered for a stay of two rooms, so the check fails for lack of
            // availability.
            checker(1, null).check(reservation, new Contract());
            fail();
        } catch (InsufficientAvailabilityException e) {
            assertEquals("InsufficientAvailability", e.getErrorCode());
        }
        // an error of a parallel availability call comes out as it was thrown
        try {
            checker(5, new BusinessException("NoAvailability", "closed")).check(reservation, new Contract());
            fail();
        } catch (BusinessException e) {
            assertEquals("NoAvailability", e.getErrorCode());
        }
    }

    @Test
    public void splitByRoomCountSharesOutTheGuests() {
        Reservation reservation = reservation();
        // A limit of one room per reservation turns the two-room stay into two reservations.
        List<Reservation> splits = new RoomCountReservationStrategy(1).split(reservation);
        assertEquals(2, splits.size());
        for (Reservation split : splits) {
            assertEquals(Integer.valueOf(1), split.getHotel().getRoomStays().get(0).getRoomCount());
            assertEquals("true", split.getProperty(ReservationSplitStrategy.PROPERTY_KEY_SPLITTED));
        }
        // The first split gets two of the three guests, and the second starts with guest B.
        assertEquals(2, splits.get(0).getGuests().size());
        assertEquals("B", splits.get(1).getGuests().get(0).getGivenName());
        // the original keeps its room stay
        assertEquals(Integer.valueOf(2), reservation.getHotel().getRoomStays().get(0).getRoomCount());
    }

    @Test
    public void reservationWithTheCloserRoomStayCountMatchesBetter() {
        ReservationDomain two = reservationDomain("A", "B");
        // Measures from a domain with two room stays against one with three and one with six.
        BigDecimal toThree = MatchMeasureType.RoomStay.measure(two, reservationDomain("A", "B", "C"));
        BigDecimal toSix = MatchMeasureType.RoomStay.measure(two, reservationDomain("A", "B", "C", "D", "E", "F"));
        // The measure against three room stays must be the larger, since three is closer to two
        // than six is.
        assertTrue(toThree + " > " + toSix, toThree.compareTo(toSix) > 0);
    }

    @Test
    public void eachOperationKeepsItsOwnReservations() {
        Reservation reservation = reservation();
        reservation.setCustomer(new Guest("A", "One", null, null));
        DefaultOperationService<ReservationDomain> operationService = new DefaultOperationService<ReservationDomain>();
        operationService.setReservationConvertor(new DefaultReservationConvertor());
        // No existing domains are passed in, so the split reservations are compared against
        // nothing.
        List<Operation> operations = operationService.operations(Lists.<ReservationDomain> newArrayList(),
                new RoomCountReservationStrategy(1).split(reservation));
        assertEquals(Operation.New, operations.get(0));
        // The two operations must not share one target object.
        assertNotSame(operations.get(0).getTarget(), operations.get(1).getTarget());
    }

    /**
     * Builds a domain with one room stay for each code given, in order, with only the room type
     * code set.
     */
    private static ReservationDomain reservationDomain(String... roomTypeCodes) {
        List<RoomStayDomain> roomStays = Lists.newArrayList();
        for (String roomTypeCode : roomTypeCodes) {
            RoomStayDomain roomStay = new RoomStayDomain();
            roomStay.setRoomTypeCode(roomTypeCode);
            roomStays.add(roomStay);
        }
        ReservationDomain reservationDomain = new ReservationDomain();
        reservationDomain.setRoomStays(roomStays);
        return reservationDomain;
    }

}
