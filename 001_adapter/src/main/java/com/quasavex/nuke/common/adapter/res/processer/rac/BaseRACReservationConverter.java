/*
 * Maps between the adapter's HotelReservation and the RAC model objects in both directions. The
 * to* methods build outbound Reservation and Contract requests from the reservation's typed fields
 * and properties, and rebuild confirmation objects from its return properties. The two
 * putConfirmation methods write a service reply back onto the reservation. They use the keys
 * ("comment", "guarantee.description", "confirm.total.*") and the cancel confirmation id that
 * toReservationConfirmation, toConfirmTotal and toCancelConfirmation read, so a stored reply can
 * later be turned back into a matching confirmation. Each protected helper fills one part of the
 * request and can be overridden on its own.
 */
package com.quasavex.nuke.common.adapter.res.processer.rac;

import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.CancelPolicy;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guarantee;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.model.RoomStay;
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

public class BaseRACReservationConverter implements RACReservationConverter {

    /**
     * Rebuilds a confirmation from what putConfirmation stored: the ids come from typed fields,
     * the total from toConfirmTotal and the cancel policy text from getCancelPolicy. With empty
     * return properties, comments, guarantee description and properties all stay unset.
     */
    @Override
    public ReservationConfirmation toReservationConfirmation(
                    HotelReservation hotelReservation) {
        ReservationConfirmation reservationConfirmation = new ReservationConfirmation();
        String supplierReservationId = hotelReservation.getSupplierReservationId();
        reservationConfirmation.setSupplierReservationId(supplierReservationId);
        reservationConfirmation.setReservationId(hotelReservation.getDerbyReservationId());

        reservationConfirmation.setTotal(toConfirmTotal(hotelReservation));

        Properties returnProperties = hotelReservation.getReturnProperties();

        if (hotelReservation.getCancelPolicy() != null) {
            reservationConfirmation.setCancelPolicy(new CancelPolicy(hotelReservation.getCancelPolicy()));
        }

        if (MapUtils.isNotEmpty(returnProperties)) {
            // 使用clone以保护原始属性
            Properties cloneProperies = CloneUtils.cloneProperies(returnProperties);
            // Values are read from the original returnProperties, while the two keys are removed
            // only from the object returned by cloneProperies, so the properties attached here
            // hold every other return key but not the ones already mapped onto typed fields.
            reservationConfirmation.setComments(PropertiesUtils.getList(returnProperties, "comment", String.class));
            cloneProperies.remove("comment");
            reservationConfirmation.setGuaranteeDescription(returnProperties.getProperty("guarantee.description"));
            cloneProperies.remove("guarantee.description");
            reservationConfirmation.setProperties(cloneProperies);
        }
        return reservationConfirmation;
    }

    /**
     * Returns null for a null reservation, for empty return properties, or when none of the three
     * confirm.total keys is found. Otherwise each field is filled on its own, so a total may carry
     * a currency with no amounts. The amounts are read back with getJSONProperty from the strings
     * that putConfirmation writes with BigDecimal.toString.
     */
    protected Rate toConfirmTotal(HotelReservation hotelReservation) {
        if (hotelReservation == null) {
            return null;
        }
        Properties returnProperties = hotelReservation.getReturnProperties();
        if (MapUtils.isEmpty(returnProperties)) {
            return null;
        }
        String currencyCode = hotelReservation.getReturnProperty("confirm.total.currency");
        BigDecimal totalRateAfterTax = PropertiesUtils.getJSONProperty(returnProperties, "confirm.total.amount.after.tax", BigDecimal.class);
        BigDecimal totalRateBeforeTax = PropertiesUtils.getJSONProperty(returnProperties, "confirm.total.amount.before.tax", BigDecimal.class);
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
     * Copies the return properties without "comment", as toReservationConfirmation does. The
     * cancel confirmation id is set afterwards, so it takes the place of any same-named key in the
     * copied properties.
     */
    @Override
    public CancelConfirmation toCancelConfirmation(HotelReservation hotelReservation) {
        CancelConfirmation cancelConfirmation =
                        new CancelConfirmation();

        Properties returnProperties = hotelReservation.getReturnProperties();
        if (MapUtils.isNotEmpty(returnProperties)) {
            Properties cloneProperies = CloneUtils.cloneProperies(returnProperties);
            cancelConfirmation.setComments(PropertiesUtils.getList(returnProperties, "comment", String.class));
            cloneProperies.remove("comment");
            cancelConfirmation.setProperties(cloneProperies);
        }

        if (hotelReservation.getCancelConfirmationId() != null) {
            cancelConfirmation.setProperty("cancel.confirmation.id", hotelReservation.getCancelConfirmationId());
        }
        return cancelConfirmation;
    }

    /**
     * Uses the split channel and derby ids rather than the plain ones. The customer, guarantee and
     * guests are decoded from JSON held in the reservation's properties under "customer",
     * "guarantee" and "guests".
     */
    @Override
    public Reservation toReservation(HotelReservation hotelReservation) {
        Reservation reservation = new Reservation();
        reservation.setChannelReservationId(hotelReservation.getSplitChannelReservationId());
        reservation.setReservationId(hotelReservation.getSplitDerbyReservationId());
        reservation.setLanguageCode(hotelReservation.getProperty("language.code"));
        reservation.setHotel(toHotel(hotelReservation));
        reservation.setComments(toCommonts(hotelReservation));
        reservation.setCustomer(toGuest(hotelReservation));
        reservation.setGuarantee(toGuarantee(hotelReservation));
        reservation.setGuests(toGuests(hotelReservation));
        Properties properties =
                        CloneUtils.cloneProperies(hotelReservation
                                        .getProperties());
        properties = PropertiesUtils.filterProperties(properties, Constants.RESERVATION_PROPERTY_FILTER_KEYS);
        reservation.setProperties(properties);
        return reservation;
    }

    /**
     * Only the supplier and channel codes from the reservation's properties go into the contract.
     */
    @Override
    public Contract toContract(HotelReservation hotelReservation) {
        Contract contract = new Contract();
        contract.setSupplierCode(hotelReservation.getProperty("supplier.code"));
        contract.setChannelCode(hotelReservation.getProperty("channel.code"));
        return contract;
    }

    /**
     * Without a hotel code no Hotel is built at all, so the room stay is dropped even when the
     * room type and rate plan are known. When a room stay exists it becomes the only element of
     * roomStays; otherwise roomStays is left unset.
     */
    protected Hotel toHotel(HotelReservation hotelReservation) {
        String hotelCode = hotelReservation.getHotelCode();
        if (hotelCode == null) {
            return null;
        }
        Hotel hotel = new Hotel();
        hotel.setCode(hotelCode);
        hotel.setName(hotelReservation.getProperty("hotel.name"));
        hotel.setDescription(hotelReservation.getProperty("hotel.description"));
        RoomStay roomStay = toRoomStay(hotelReservation);
        if (roomStay != null) {
            hotel.setRoomStays(Lists.newArrayList(roomStay));
        }
        return hotel;
    }

    /**
     * Passes the reservation's comment list through unchanged; a subclass can override this to
     * reshape comments.
     */
    protected List<String> toCommonts(HotelReservation hotelReservation) {
        return hotelReservation.getComments();
    }

    protected Guest toGuest(HotelReservation hotelReservation) {
        return PropertiesUtils.getJSONProperty(hotelReservation.getProperties(), "customer", Guest.class);
    }

    protected Guarantee toGuarantee(HotelReservation hotelReservation) {
        return PropertiesUtils.getJSONProperty(hotelReservation.getProperties(), "guarantee", Guarantee.class);
    }

    /**
     * Decodes the "guests" property as a list of Guest, unlike "customer", which is read as a
     * single Guest.
     */
    protected List<Guest> toGuests(HotelReservation hotelReservation) {
        return PropertiesUtils.getList(hotelReservation
                        .getProperties(), "guests", Guest.class);
    }

    /**
     * Returns null only when both the room type code and the rate plan code are missing. Either
     * one is enough to build a stay: for example, a rate plan with no room type gives a stay whose
     * roomTypeCode is null. The names come from the "roomTypeName" and "ratePlanName" properties.
     */
    protected RoomStay toRoomStay(HotelReservation hotelReservation) {
        String roomTypeCode = hotelReservation.getRoomTypeCode();
        String ratePlanCode = hotelReservation.getRatePlanCode();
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

        // A DateSpan is always attached, even when both check-in and check-out are absent. Each
        // joda LocalDate that is present is converted with toDate, which gives midnight of that
        // day in the JVM default time zone.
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
     * The order matters. The return properties are first replaced with a clone of the reply's
     * properties, and the setReturnProperty calls after that add the mapped fields to the new set.
     * Comments are stored as a JSON string and amounts via BigDecimal.toString, which are the
     * forms toReservationConfirmation and toConfirmTotal read back.
     */
    @Override
    public void putConfirmation(HotelReservation hotelReservation,
                    ReservationConfirmation reservationConfirmation) {
        hotelReservation.setReturnProperties(CloneUtils
                        .cloneProperies(reservationConfirmation
                                        .getProperties()));

        // The cancel policy is updated only when the reply carries a description, so an existing
        // policy text is kept when a reply has none.
        CancelPolicy cancelPolicy = reservationConfirmation.getCancelPolicy();
        if (cancelPolicy != null && cancelPolicy.getDescription() != null) {
            hotelReservation.setCancelPolicy(cancelPolicy.getDescription());
        }

        if (CollectionUtils.isNotEmpty(reservationConfirmation.getComments())) {
            hotelReservation.setReturnProperty("comment", PropertiesUtils.toJSONString(reservationConfirmation.getComments()));
        }

        String guaranteeDescription = reservationConfirmation.getGuaranteeDescription();
        if (guaranteeDescription != null) {
            hotelReservation.setReturnProperty("guarantee.description", guaranteeDescription);
        }
        // The supplier reservation id is copied even when the reply has none, so a null here
        // replaces any earlier id.
        hotelReservation.setSupplierReservationId(
                        reservationConfirmation.getSupplierReservationId());

        // Each total field is written only when it is non-null. For example, a total with a
        // currency and an after-tax amount but no before-tax amount stores two keys, and
        // toConfirmTotal later leaves amountBeforeTax null.
        Rate total = reservationConfirmation.getTotal();
        if (total != null) {
            BigDecimal amountAfterTax = total.getAmountAfterTax();
            if (amountAfterTax != null) {
                hotelReservation.setReturnProperty("confirm.total.amount.after.tax", amountAfterTax.toString());
            }

            BigDecimal amountBeforeTax = total.getAmountBeforeTax();
            if (amountBeforeTax != null) {
                hotelReservation.setReturnProperty("confirm.total.amount.before.tax", amountBeforeTax.toString());
            }

            String currencyCode = total.getCurrencyCode();
            if (currencyCode != null) {
                hotelReservation.setReturnProperty("confirm.total.currency", currencyCode);
            }
        }
    }

    /**
     * Follows the same order as the reservation variant: the return properties are replaced first,
     * then the comments are added as JSON. The id is read from the reply's
     * "cancel.confirmation.id" property, the key toCancelConfirmation sets, and it is assigned
     * even when absent.
     */
    @Override
    public void putConfirmation(HotelReservation hotelReservation,
                    CancelConfirmation cancelConfirmation) {
        hotelReservation.setReturnProperties(CloneUtils
                        .cloneProperies(cancelConfirmation
                                        .getProperties()));
        if (CollectionUtils.isNotEmpty(cancelConfirmation.getComments())) {
            hotelReservation.setReturnProperty("comment", PropertiesUtils.toJSONString(cancelConfirmation.getComments()));
        }
        hotelReservation.setCancelConfirmationId(
                        cancelConfirmation.getProperty("cancel.confirmation.id"));
    }
}
