/*
 * Serves availability, booking, modification, cancellation and reservation notification against an
 * in-memory map of Booked entries keyed by reservation id, or by split id when one is set. One
 * counter supplies every id: S for bookings, C for cancel confirmations and R for reservations
 * first confirmed by a notification. Booking and modification price each room stay at 100 per
 * night per room and store that total with the first stay's check-in date, which cancellation
 * later passes to the cancel policy to get the charge. Notifications go through
 * ActiveReservationNotifyStrategy against the stored entry, and its decision sets the stored
 * state.
 */
package com.quasavex.nuke.example.res;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.AvailabilityService;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.Availability;
import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.model.RoomRate;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.dswitch.rad.ReservationNotificationService;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.nuke.common.adapter.cxl.ReservationSummary;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.adapter.exception.HotelNotFoundException;
import com.quasavex.nuke.common.adapter.exception.ReservationNotFoundException;
import com.quasavex.nuke.common.adapter.rad.NotifyStatus;
import com.quasavex.nuke.common.adapter.rad.ReservationState;
import com.quasavex.nuke.common.adapter.rad.StatefulReservationObject;
import com.quasavex.nuke.common.adapter.rad.strategy.ActiveReservationNotifyStrategy;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The example's supplier, what a library user writes behind the library's reservation layers: one hotel
 * selling 5 rooms of each asked room type at 100 (110 after tax) a night, with the cancel policy
 * 2PM3D50P_1D100P_1N. Hotel NOWHERE does not exist. RAD notifications are decided by the notify decision table.
 */
public class ExampleSupplier implements AvailabilityService, ReservationService, ReservationNotificationService {
    static final String CANCEL_POLICY = "2PM3D50P_1D100P_1N";

    /**
     * The counter is shared by all id prefixes, so ids are unique but not consecutive within a
     * prefix: a booking followed by a cancellation gives S1, then C2.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * A concurrent map, so parallel calls may add and remove entries; a modification replaces the
     * entry under the same key.
     */
    private final Map<String, Booked> booked = new ConcurrentHashMap<String, Booked>();

    public Availability getAvailability(AvailabilityCriteria criteria, Contract contract) {
        // Called only for its check, which throws HotelNotFoundException for NOWHERE and does
        // nothing otherwise.
        hotel(criteria.getCriteria().getUniqueHotelCode());
        RoomRate roomRate = new RoomRate();
        roomRate.setDateSpan(criteria.getStayDateSpan());
        // The same RoomRate object is shared by both room stays below.
        roomRate.setRate(new Rate("USD", new BigDecimal("110"), new BigDecimal("100")));
        Hotel hotel = new Hotel();
        hotel.setCode(criteria.getCriteria().getUniqueHotelCode());
        hotel.setRoomStays(new java.util.ArrayList<RoomStay>());
        // The two room types are offered whatever the criteria ask for, each with five rooms and
        // the criteria's dates and guest count.
        for (String roomType : new String[] {"STD", "DBL"}) {
            RoomStay roomStay = new RoomStay();
            roomStay.setRoomTypeCode(roomType);
            roomStay.setRatePlanCode("BAR");
            roomStay.setRoomCount(5);
            roomStay.setGuestCount(criteria.getGuestCount());
            roomStay.setDateSpan(criteria.getStayDateSpan());
            roomStay.setRoomRates(Collections.singletonList(roomRate));
            hotel.getRoomStays().add(roomStay);
        }
        Availability availability = new Availability();
        availability.setHotels(Collections.singletonList(hotel));
        return availability;
    }

    public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType actionType) {
        // Each booking gets a new supplier id, and confirm stores it under key(reservation), so
        // each split gets its own id.
        return confirm(reservation, "S" + sequence.incrementAndGet());
    }

    public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
        // Modification keeps the supplier id of the stored booking and throws
        // ReservationNotFoundException if no entry exists under the key; confirm then overwrites
        // the entry with a new total and check-in.
        return confirm(reservation, stored(key(reservation)).supplierId);
    }

    public CancelConfirmation cancelReservation(String reservationId, Contract contract) {
        // The lookup throws before removal if the id is unknown; the charge is computed from the
        // entry after it has been removed from the map.
        Booked stay = stored(reservationId);
        booked.remove(reservationId);
        CancelConfirmation cancelConfirmation = new CancelConfirmation();
        cancelConfirmation.setProperty("cancel.confirmation.id", "C" + sequence.incrementAndGet());
        // The charge compares the current time with the stored check-in and total, so the same
        // cancellation can give different charges on different days.
        cancelConfirmation.setProperty("cancel.charge", new com.quasavex.nuke.common.adapter.cxl.CancelPolicy().parse(CANCEL_POLICY)
                .getChargeAmount(LocalDateTime.now(), new ReservationSummary(stay.checkin, stay.total, null)).toPlainString());
        return cancelConfirmation;
    }

    public ReservationNotificationConfirmation sendReservation(com.quasavex.dswitch.rad.model.Reservation reservation,
            com.quasavex.dswitch.rad.model.Contract contract) {
        hotel(reservation.getHotel().getCode());
        Booked stay = booked.get(reservation.getReservationId());
        // The strategy decides from the notification and the stored entry, which is null when the
        // reservation was never booked or notified.
        NotifyStatus notifyStatus = new ActiveReservationNotifyStrategy<Booked>().getNotifyStatus(reservation, stay);
        if (notifyStatus == NotifyStatus.Error) {
            throw new BusinessException("InvalidNotification", "cannot take a " + reservation.getStatus() + " notification of "
                    + reservation.getReservationId() + " in state " + (stay == null ? null : stay.state));
        }
        // A Confirmed decision creates a new entry with a new R id and no check-in or total,
        // replacing any stored one.
        if (notifyStatus == NotifyStatus.Confirmed) {
            stay = new Booked("R" + sequence.incrementAndGet(), null, null);
            booked.put(reservation.getReservationId(), stay);
        }
        // Ignored keeps the current state; any other decision becomes the state of the same name,
        // so each such NotifyStatus name must also be a ReservationState name, or valueOf throws
        // IllegalArgumentException.
        stay.state = notifyStatus == NotifyStatus.Ignored ? stay.state : ReservationState.valueOf(notifyStatus.name());
        ReservationNotificationConfirmation confirmation = new ReservationNotificationConfirmation();
        confirmation.setSupplierReservationId(stay.supplierId);
        confirmation.setProperty("notify.status", notifyStatus.getAction());
        return confirmation;
    }

    private ReservationConfirmation confirm(Reservation reservation, String supplierId) {
        hotel(reservation.getHotel().getCode());
        BigDecimal before = BigDecimal.ZERO;
        for (RoomStay roomStay : reservation.getHotel().getRoomStays()) {
            // Nights are the whole days between start and end, so 3 nights of 2 rooms adds 600;
            // the product is taken in int before it becomes a BigDecimal.
            int nights = Days.daysBetween(new LocalDate(roomStay.getDateSpan().getStartDate()), new LocalDate(roomStay.getDateSpan().getEndDate())).getDays();
            before = before.add(new BigDecimal(100 * nights * roomStay.getRoomCount()));
        }
        // Check-in comes from the first room stay only; an empty room stay list throws
        // IndexOutOfBoundsException here.
        LocalDate checkin = new LocalDate(reservation.getHotel().getRoomStays().get(0).getDateSpan().getStartDate());
        booked.put(key(reservation), new Booked(supplierId, checkin, before));
        ReservationConfirmation confirmation = new ReservationConfirmation();
        confirmation.setReservationId(reservation.getReservationId());
        confirmation.setSupplierReservationId(supplierId);
        // The after-tax total is the pre-tax sum times 1.1, so 600 becomes 660.0, and the pre-tax
        // sum is passed as the second amount.
        confirmation.setTotal(new Rate("USD", before.multiply(new BigDecimal("1.1")), before));
        confirmation.setProperties(new Properties());
        confirmation.getProperties().setProperty("cancel.policy", new com.quasavex.nuke.common.adapter.model.policy.CancelPolicy(CANCEL_POLICY).toString());
        return confirmation;
    }

    /** The reservation template books each split under its own id, and cancels by it. */
    private static String key(Reservation reservation) {
        // Falls back to the reservation id when the split id property is not set.
        String splitId = reservation.getProperty("internal.split.reservation.id");
        return splitId == null ? reservation.getReservationId() : splitId;
    }

    private Booked stored(String reservationId) {
        Booked stay = booked.get(reservationId);
        if (stay == null) {
            throw new ReservationNotFoundException(reservationId, null);
        }
        return stay;
    }

    private static void hotel(String hotelCode) {
        if ("NOWHERE".equals(hotelCode)) {
            throw new HotelNotFoundException(hotelCode);
        }
    }

    /**
     * Entries start Confirmed. Supplier id, check-in and total are fixed, and only the state
     * changes through notifications; entries created by a notification hold null check-in and
     * total.
     */
    static class Booked implements StatefulReservationObject {
        final String supplierId;
        final LocalDate checkin;
        final BigDecimal total;
        ReservationState state = ReservationState.Confirmed;

        Booked(String supplierId, LocalDate checkin, BigDecimal total) {
            this.supplierId = supplierId;
            this.checkin = checkin;
            this.total = total;
        }

        public ReservationState getState() {
            return state;
        }
    }
}
