/*
 * Maps between the internal HotelReservation and the RAD model. toReservation and toContract build
 * the outgoing request for one split reservation. putConfirmation writes the supplier's reply onto
 * the HotelReservation, and toReservationNotificationConfirmation builds a reply back from what
 * was stored there. Language, hotel name and description, room type and rate plan names, customer,
 * guarantee and guests come from HotelReservation properties; the last three are read as JSON. The
 * cancel confirmation id is the property "cancel.confirmation.id" on the RAD side and a field of
 * its own on HotelReservation. Reply comments are kept as a JSON string under the "comment" return
 * property. The protected helpers can be overridden one at a time.
 */
package com.quasavex.nuke.common.adapter.res.processer.rad;

import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.DateSpan;
import com.quasavex.dswitch.rad.model.Guarantee;
import com.quasavex.dswitch.rad.model.Guest;
import com.quasavex.dswitch.rad.model.GuestCount;
import com.quasavex.dswitch.rad.model.Hotel;
import com.quasavex.dswitch.rad.model.Rate;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.dswitch.rad.model.RoomStay;
import com.quasavex.nuke.common.adapter.res.Constants;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.utils.CloneUtils;
import com.quasavex.nuke.common.adapter.res.utils.PropertiesUtils;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;

public class BaseRADReservationConverter implements RADReservationConverter {

    @Override
    public ReservationNotificationConfirmation toReservationNotificationConfirmation(HotelReservation hotelReservation) {
        ReservationNotificationConfirmation reservationNotificationConfirmation = new ReservationNotificationConfirmation();

        // The supplier id is copied even when it is null.
        String supplierReservationId = hotelReservation.getSupplierReservationId();
        reservationNotificationConfirmation.setSupplierReservationId(supplierReservationId);
        Properties returnProperties = hotelReservation.getReturnProperties();
        // MapUtils.isNotEmpty is false for a null or empty map, so comments and properties stay
        // unset when nothing was returned.
        if (MapUtils.isNotEmpty(returnProperties)) {
            // Reads back the JSON list that putConfirmation stores under "comment".
            reservationNotificationConfirmation.setComments(PropertiesUtils.getList(returnProperties, "comment", String.class));
            reservationNotificationConfirmation.setProperties(CloneUtils.cloneProperies(returnProperties));
        }
        // Written after setProperties, so the cancel id is not lost if setProperties replaces the
        // map.
        if (hotelReservation.getCancelConfirmationId() != null) {
            reservationNotificationConfirmation.setProperty("cancel.confirmation.id", hotelReservation.getCancelConfirmationId());
        }
        return reservationNotificationConfirmation;
    }

    @Override
    public Reservation toReservation(HotelReservation hotelReservation) {
        Reservation reservation = new Reservation();
        // The split ids are sent, not the group key, so each room goes out under its own channel
        // and reservation id.
        reservation.setChannelReservationId(hotelReservation.getSplitChannelReservationId());
        reservation.setReservationId(hotelReservation.getSplitDerbyReservationId());
        reservation.setStatus(toStatus(hotelReservation));
        reservation.setLanguageCode(hotelReservation.getProperty("language.code"));
        reservation.setHotel(toHotel(hotelReservation));
        reservation.setTotal(toTotal(hotelReservation));
        reservation.setComments(toCommonts(hotelReservation));
        reservation.setCustomer(toGuest(hotelReservation));
        reservation.setGuarantee(toGuarantee(hotelReservation));
        reservation.setGuests(toGuests(hotelReservation));
        Properties properties = CloneUtils.cloneProperies(hotelReservation.getProperties());
        // The result filtered by RESERVATION_PROPERTY_FILTER_KEYS is what gets sent, not the
        // HotelReservation's own properties object.
        properties = PropertiesUtils.filterProperties(properties, Constants.RESERVATION_PROPERTY_FILTER_KEYS);
        reservation.setProperties(properties);
        return reservation;
    }

    protected Hotel toHotel(HotelReservation hotelReservation) {
        String hotelCode = hotelReservation.getHotelCode();
        // Without a hotel code no Hotel is built, so room data is dropped as well.
        if (hotelCode == null) {
            return null;
        }
        Hotel hotel = new Hotel();
        hotel.setCode(hotelCode);
        hotel.setName(hotelReservation.getProperty("hotel.name"));
        hotel.setDescription(hotelReservation.getProperty("hotel.description"));
        // At most one room stay is attached, so roomStays holds one element or is never set.
        RoomStay roomStay = toRoomStay(hotelReservation);// 一个hotelReservation只对应一个roomStay
        if (roomStay != null) {
            hotel.setRoomStays(Lists.newArrayList(roomStay));
        }
        return hotel;
    }

    protected List<String> toCommonts(HotelReservation hotelReservation) {
        return hotelReservation.getComments();
    }

    protected Guest toGuest(HotelReservation hotelReservation) {
        return PropertiesUtils.getJSONProperty(hotelReservation.getProperties(), "customer", Guest.class);
    }

    protected Guarantee toGuarantee(HotelReservation hotelReservation) {
        return PropertiesUtils.getJSONProperty(hotelReservation.getProperties(), "guarantee", Guarantee.class);
    }

    protected List<Guest> toGuests(HotelReservation hotelReservation) {
        return PropertiesUtils.getList(hotelReservation.getProperties(), "guests", Guest.class);
    }

    protected RoomStay toRoomStay(HotelReservation hotelReservation) {
        String roomTypeCode = hotelReservation.getRoomTypeCode();
        String ratePlanCode = hotelReservation.getRatePlanCode();
        // Null only when both codes are missing; for example roomTypeCode "DBL" with no rate plan
        // still gives a RoomStay whose ratePlanCode is null.
        if (roomTypeCode == null && ratePlanCode == null) {
            return null;
        }
        RoomStay roomStay = new RoomStay();
        roomStay.setRoomTypeCode(roomTypeCode);
        roomStay.setRatePlanCode(ratePlanCode);
        roomStay.setRoomTypeName(hotelReservation.getProperty("roomTypeName"));
        roomStay.setRatePlanName(hotelReservation.getProperty("ratePlanName"));

        GuestCount guestCount = new GuestCount();
        guestCount.setAdultCount(hotelReservation.getAdultCount());
        guestCount.setChildCount(hotelReservation.getChildCount());
        roomStay.setGuestCount(guestCount);
        roomStay.setRoomCount(hotelReservation.getRoomCount());

        // A DateSpan is set even when both dates are missing; Joda's LocalDate.toDate gives
        // midnight at the start of that day in the JVM's default time zone.
        DateSpan dateSpan = new DateSpan();
        LocalDate startDate = hotelReservation.getCheckIn();
        if (startDate != null) {
            dateSpan.setStartDate(startDate.toDate());
        }
        LocalDate endDate = hotelReservation.getCheckOut();
        if (endDate != null) {
            dateSpan.setEndDate(endDate.toDate());
        }
        roomStay.setDateSpan(dateSpan);
        return roomStay;
    }

    /**
     * Maps the three internal status words to lower case, so "Modified" becomes "modified"; any
     * other value, including null, gives null.
     */
    protected String toStatus(HotelReservation hotelReservation) {
        String status = hotelReservation.getStatus();
        if ("Confirmed".equals(status)) {
            return "confirmed";
        } else if ("Modified".equals(status)) {
            return "modified";
        } else if ("Cancelled".equals(status)) {
            return "cancelled";
        }
        return null;
    }

    /**
     * Null for a null reservation or when all three values are missing; a currency alone, such as
     * "USD", still gives a Rate with null amounts.
     */
    protected Rate toTotal(HotelReservation hotelReservation) {
        if (hotelReservation == null) {
            return null;
        }
        String currencyCode = hotelReservation.getCurrencyCode();
        BigDecimal totalRateAfterTax = hotelReservation.getTotalRateAfterTax();
        BigDecimal totalRateBeforeTax = hotelReservation.getTotalRateBeforeTax();
        if (currencyCode == null && totalRateAfterTax == null && totalRateBeforeTax == null) {
            return null;
        }
        Rate total = new Rate();
        total.setCurrencyCode(currencyCode);
        total.setAmountAfterTax(totalRateAfterTax);
        total.setAmountBeforeTax(totalRateBeforeTax);
        return total;
    }

    /**
     * Reads the same "supplier.code" and "channel.code" property keys that RACSplitSupportService
     * writes onto its reservations.
     */
    @Override
    public Contract toContract(HotelReservation hotelReservation) {
        Contract contract = new Contract();
        contract.setSupplierCode(hotelReservation.getProperty("supplier.code"));
        contract.setChannelCode(hotelReservation.getProperty("channel.code"));
        return contract;
    }

    @Override
    public void putConfirmation(HotelReservation hotelReservation, ReservationNotificationConfirmation reservationNotificationConfirmation) {
        // clone一份新的到returnProperties
        hotelReservation.setReturnProperties(CloneUtils.cloneProperies(reservationNotificationConfirmation.getProperties()));

        String supplierReservationId = reservationNotificationConfirmation.getSupplierReservationId();
        hotelReservation.setSupplierReservationId(supplierReservationId);
        // Comments are stored only when present, and only after the replacement above so they are
        // not overwritten.
        if (CollectionUtils.isNotEmpty(reservationNotificationConfirmation.getComments())) {
            hotelReservation.setReturnProperty("comment",
                    PropertiesUtils.toJSONString(reservationNotificationConfirmation.getComments()));
        }
        hotelReservation.setSupplierReservationId(reservationNotificationConfirmation.getSupplierReservationId());
        // Taken from the reply's properties; it may be null, and
        // toReservationNotificationConfirmation skips it then.
        hotelReservation.setCancelConfirmationId(reservationNotificationConfirmation.getProperty("cancel.confirmation.id"));
    }
}
