/*
 * JPA entity mapped to table hotel_reservation. It uses the columns inherited from
 * HotelReservationEntitySupport and adds no columns of its own. buildHotelReservation turns the
 * row into a new BaseHotelReservation, copying each column onto the matching setter. Lists and
 * Properties are copied on the way out, so the built object and the entity do not share those
 * containers.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservation;
import com.quasavex.nuke.common.adapter.res.utils.CloneUtils;
import com.google.common.collect.Lists;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The latest state of one split reservation
 */
@Entity
@Table(name = "hotel_reservation")
public class HotelReservationEntity extends HotelReservationEntitySupport {

    private static final long serialVersionUID = -5360383919471853862L;

    /**
     * The stored split as a previous reservation
     */
    public HotelReservation buildHotelReservation() {
        // A new reservation is built on every call, so callers never receive the entity itself.
        BaseHotelReservation hotelReservation = new BaseHotelReservation();
        // Strings, counts, BigDecimal totals and Joda LocalDate values are passed by reference.
        // These types are immutable, so sharing them is harmless.
        hotelReservation.setDerbyReservationId(getDerbyReservationId());
        hotelReservation.setSplitDerbyReservationId(getSplitDerbyReservationId());
        hotelReservation.setChannelReservationId(getChannelReservationId());
        hotelReservation.setSplitChannelReservationId(getSplitChannelReservationId());
        hotelReservation.setSupplierReservationId(getSupplierReservationId());
        hotelReservation.setCancelConfirmationId(getCancelConfirmationId());
        hotelReservation.setHotelCode(getHotelCode());
        hotelReservation.setStatus(getStatus());
        hotelReservation.setType(getType());
        hotelReservation.setChannelCode(getChannelCode());
        hotelReservation.setRoomTypeCode(getRoomTypeCode());
        hotelReservation.setRatePlanCode(getRatePlanCode());
        hotelReservation.setCheckIn(getCheckIn());
        hotelReservation.setCheckOut(getCheckOut());
        hotelReservation.setRoomCount(getRoomCount());
        hotelReservation.setAdultCount(getAdultCount());
        hotelReservation.setChildCount(getChildCount());
        hotelReservation.setCustomerGivenName(getCustomerGivenName());
        hotelReservation.setCustomerSurname(getCustomerSurname());
        hotelReservation.setGuestGivenName(getGuestGivenName());
        hotelReservation.setGuestSurname(getGuestSurname());
        hotelReservation.setCurrencyCode(getCurrencyCode());
        hotelReservation.setTotalRateBeforeTax(getTotalRateBeforeTax());
        hotelReservation.setTotalRateAfterTax(getTotalRateAfterTax());
        // CloneUtils.clone makes a shallow copy and keeps null as null, so changing the built
        // reservation's rate lists leaves the entity's lists untouched.
        hotelReservation.setDailyRatesBeforeTax(CloneUtils.clone(getDailyRatesBeforeTax()));
        hotelReservation.setDailyRatesAfterTax(CloneUtils.clone(getDailyRatesAfterTax()));
        hotelReservation.setCancelPolicy(getCancelPolicy());
        hotelReservation.setFeePolicy(getFeePolicy());
        hotelReservation.setIata(getIata());
        // The comments list is copied the same way, with null staying null.
        hotelReservation.setComments(getComments() == null ? null : Lists.newArrayList(getComments()));
        // Each Properties is copied into a new instance that shares its keys and values, and null
        // stays null.
        hotelReservation.setProperties(CloneUtils.cloneProperies(getProperties()));
        hotelReservation.setReturnProperties(CloneUtils.cloneProperies(getReturnProperties()));
        return hotelReservation;
    }

}
