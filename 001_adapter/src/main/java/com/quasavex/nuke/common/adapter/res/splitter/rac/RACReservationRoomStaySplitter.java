/*
 * Turns one RAC reservation into a list of HotelReservation objects, one for each room stay
 * returned by splitRoomStays, which here returns the list unchanged so that subclasses can divide
 * it. Each result is built by toHotelReservation, which copies reservation-level data, then hotel
 * and room-stay data, comments, guarantee, customer and guests. A reservation without a hotel or
 * without room stays yields a single result with no room-stay data and no "split" property.
 * hotelReservationFactory is used without a null check, so it must be set before split is called.
 */
package com.quasavex.nuke.common.adapter.res.splitter.rac;

import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guarantee;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.PaymentCard;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.res.BasePaymentCard;
import com.quasavex.nuke.common.adapter.res.Constants;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationFactory;
import com.quasavex.nuke.common.adapter.res.utils.CloneUtils;
import com.quasavex.nuke.common.adapter.res.utils.PropertiesUtils;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Default RAC reservation splitter using roomStay collection
 * 
 */
public class RACReservationRoomStaySplitter implements RACReservationSplitter {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    private HotelReservationFactory hotelReservationFactory;

    @Override
    public List<HotelReservation> split(Reservation reservation) {
        // A null reservation fails here with IllegalArgumentException.
        Assert.notNull(reservation, "reservation can't be null");

        // The null room stay passed below makes toHotelReservation skip all room-stay and
        // room-stay guest data.
        if (reservation.getHotel() == null
                || CollectionUtils.isEmpty(reservation.getHotel().getRoomStays())) {

            HotelReservation hotelReservation = this.toHotelReservation(reservation, null);
            return Lists.newArrayList(hotelReservation);
        }

        List<HotelReservation> hotelReservations = Lists.newArrayList();
        List<RoomStay> roomStays = reservation.getHotel().getRoomStays();
        logger.debug("before split, room stay size [" + roomStays.size() + "]");

        // Subclasses may return more stays than given; RACReservationRoomSplitter with a maximum
        // of 2 turns one 5-room stay into stays of 2, 2 and 1 rooms.
        List<RoomStay> splitRoomStays = this.splitRoomStays(roomStays);
        logger.debug("after split, room stay size [" + splitRoomStays.size() + "]");

        for (RoomStay roomStay : splitRoomStays) {
            HotelReservation hotelReservation = this.toHotelReservation(reservation, roomStay);
            // Set on every result of this path, even when only one stay exists and nothing was
            // divided.
            hotelReservation.setProperty("split", "true");
            hotelReservations.add(hotelReservation);
        }

        return hotelReservations;
    }

    /**
     * Returns the room stays unchanged; hook for sub classes.
     */
    protected List<RoomStay> splitRoomStays(List<RoomStay> roomStays) {
        // Returns the same list instance, so each room stay maps to exactly one result.
        return roomStays;
    }

    /**
     * If roomStay is null, it means the reservation has no roomStay
     * 
     * @param reservation
     * @param roomStay
     * @return
     */
    protected HotelReservation toHotelReservation(Reservation reservation, RoomStay roomStay) {
        // Each call gets a fresh object from the factory, so results built from one reservation
        // are separate objects.
        HotelReservation hotelReservation = hotelReservationFactory.createHotelReservation();
        hotelReservation.setType("RAC");

        String channelReservationId = reservation.getChannelReservationId();
        hotelReservation.setChannelReservationId(channelReservationId);

        String reservationId = reservation.getReservationId();
        hotelReservation.setDerbyReservationId(reservationId);

        // Copied first, so the setProperty calls below, including room-stay properties, can add to
        // or overwrite these keys.
        hotelReservation.setProperties(CloneUtils.cloneProperies(reservation.getProperties()));

        String languageCode = reservation.getLanguageCode();
        if (languageCode != null) {
            hotelReservation.setProperty("language.code", languageCode);
        }

        Hotel hotel = reservation.getHotel();
        // Room-stay data is filled only inside this block; split only passes a non-null roomStay
        // when the hotel is non-null.
        if (hotel != null) {
            // hotel level properties
            String hotelCode = hotel.getCode();
            hotelReservation.setHotelCode(hotelCode);

            String name = hotel.getName();
            if (name != null) {
                hotelReservation.setProperty("hotel.name", name);
            }

            String description = hotel.getDescription();
            if (description != null) {
                hotelReservation.setProperty("hotel.description", description);
            }

            // roomStay level properties
            if (roomStay != null) {
                this.fillWithRoomStay(hotelReservation, roomStay);
            }
        }

        // Comments come first, then additional requests; 2 comments and 1 request give a list of
        // 3.
        List<String> comments = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(reservation.getComments())) {
            comments.addAll(reservation.getComments());
        }
        if (CollectionUtils.isNotEmpty(reservation.getAdditionalRequests())) {
            comments.addAll(reservation.getAdditionalRequests());
        }
        this.fillComment(hotelReservation, comments);

        this.fillGuarantee(hotelReservation, reservation.getGuarantee());
        this.fillCustomer(hotelReservation, reservation.getCustomer());
        // Receives the possibly null roomStay so guest data stored on the room stay can take
        // precedence.
        this.fillGuests(hotelReservation, roomStay, reservation.getGuests());

        // Read back from properties after all fills, so a room-stay property named "iata" or
        // "channel.code" replaces the reservation's value.
        hotelReservation.setIata(hotelReservation.getProperty("iata"));
        hotelReservation.setChannelCode(hotelReservation.getProperty("channel.code"));

        return hotelReservation;
    }

    protected void fillWithRoomStay(HotelReservation hotelReservation, RoomStay roomStay) {
        if (roomStay == null) {
            return;
        }

        // Counts are left unset when the stay has no guest count.
        if (roomStay.getGuestCount() != null) {
            // adult and child counts come from roomStay/guestCount
            Integer adultCount = roomStay.getGuestCount().getAdultCount();
            hotelReservation.setAdultCount(adultCount);

            Integer childCount = roomStay.getGuestCount().getChildCount();
            hotelReservation.setChildCount(childCount);
        }

        DateSpan dateSpan = roomStay.getDateSpan();
        if (dateSpan != null) {
            Date startDate = dateSpan.getStartDate();
            if (startDate != null) {
                // Joda converts the Date using the default time zone.
                hotelReservation.setCheckIn(new LocalDate(startDate));
            }

            Date endDate = dateSpan.getEndDate();
            if (endDate != null) {
                hotelReservation.setCheckOut(new LocalDate(endDate));
            }
        }

        // After RACReservationRoomSplitter this is the per-clone count, not the original total.
        hotelReservation.setRoomCount(roomStay.getRoomCount());

        String roomTypeCode = roomStay.getRoomTypeCode();
        hotelReservation.setRoomTypeCode(roomTypeCode);

        String ratePlanCode = roomStay.getRatePlanCode();
        hotelReservation.setRatePlanCode(ratePlanCode);

        // Daily rates are set only when the extracted list is non-empty, so an empty list never
        // replaces an existing value.
        Properties properties = roomStay.getProperties();
        if (properties != null) {

            List<BigDecimal> dailyRatesAfterTax =
                    PropertiesUtils.extractDailyRatesAfterTaxFromProperties(roomStay.getProperties());
            if (CollectionUtils.isNotEmpty(dailyRatesAfterTax)) {
                hotelReservation.setDailyRatesAfterTax(dailyRatesAfterTax);
            }
            List<BigDecimal> dailyRatesBeforeTax =
                    PropertiesUtils.extractDailyRatesBeforeTaxFromProperties(roomStay.getProperties());
            if (CollectionUtils.isNotEmpty(dailyRatesBeforeTax)) {
                hotelReservation.setDailyRatesBeforeTax(dailyRatesBeforeTax);
            }

            hotelReservation.setCancelPolicy(roomStay.getProperty("cancel.policy"));
            hotelReservation.setFeePolicy(roomStay.getProperty("fee"));

            // other properties not processed keep as original
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // skip filtered keys
                if (Constants.ROOMSTAY_PROPERTY_FILTER_KEYS.contains((String) entry.getKey())) {
                    continue;
                }
                // Keys and values are cast to String, so room-stay properties must hold strings.
                // This copy overwrites any same-named property set earlier, such as hotel.name.
                hotelReservation.setProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }

        // Set after the property loop, so these names take precedence over room-stay properties
        // with the same key.
        if (roomStay.getRoomTypeName() != null) {
            hotelReservation.setProperty("roomTypeName", roomStay.getRoomTypeName());
        }
        if (roomStay.getRatePlanName() != null) {
            hotelReservation.setProperty("ratePlanName", roomStay.getRatePlanName());
        }
    }

    protected void fillComment(HotelReservation hotelReservation, List<String> comments) {
        // With nothing to copy, comments are left as the factory created them.
        if (CollectionUtils.isEmpty(comments)) {
            return;
        }

        // copy comments to result rather than as property
        hotelReservation.setComments(comments);
    }

    protected void fillGuests(HotelReservation hotelReservation, RoomStay roomStay, List<Guest> guests) {
        if (roomStay != null) {
            // A guest stored on the room stay takes precedence over reservation guests, and the
            // "guests" property then lists only that one guest.
            Guest guest = extractGuestFromProperties(roomStay.getProperties());
            if (guest != null) {
                this.fillGuest(hotelReservation, guest);
                hotelReservation.setProperty("guests",
                        PropertiesUtils.toJSONString(Lists.newArrayList(guest)));
                return;
            }
        }

        // No room-stay guest and no reservation guests leaves the guest names and "guests"
        // property unset.
        if (CollectionUtils.isEmpty(guests)) {
            return;
        }

        // the first guest is used as primary guest
        // all guests are put to properties as json string
        this.fillGuest(hotelReservation, guests.get(0));
        // All reservation guests go into the JSON, while only the first guest supplies the name
        // fields.
        hotelReservation.setProperty("guests", PropertiesUtils.toJSONString(guests));

    }

    protected void fillGuest(HotelReservation hotelReservation, Guest guest) {
        hotelReservation.setGuestGivenName(guest.getGivenName());
        hotelReservation.setGuestSurname(guest.getSurname());
    }

    protected Guest extractGuestFromProperties(Properties properties) {
        if (properties == null) {
            return null;
        }

        String givenName = properties.getProperty("guest.givenname");
        String surname = properties.getProperty("guest.surname");
        String email = properties.getProperty("guest.email");
        String telephone = properties.getProperty("guest.telephone");

        // Null only when all four keys are missing; an email alone still yields a guest with null
        // names.
        if (givenName == null && surname == null && email == null && telephone == null) {
            return null;
        }

        // Telephone is passed before email in this constructor.
        return new Guest(givenName, surname, telephone, email);
    }

    protected void fillCustomer(HotelReservation hotelReservation, Guest customer) {
        // Without a customer, the customer names and "customer" property are left unset.
        if (customer == null) {
            return;
        }

        hotelReservation.setCustomerGivenName(customer.getGivenName());
        hotelReservation.setCustomerSurname(customer.getSurname());
        hotelReservation.setProperty("customer", PropertiesUtils.toJSONString(customer));
    }

    protected void fillGuarantee(HotelReservation hotelReservation, Guarantee guarantee) {
        if (guarantee == null) {
            return;
        }
        
        PaymentCard paymentCard = guarantee.getPaymentCard();

        // Card fields are copied only when a card is present; the guarantee JSON below is stored
        // either way.
        if (paymentCard != null) {
            BasePaymentCard basePaymentCard = new BasePaymentCard();
            basePaymentCard.setCardCode(paymentCard.getCardCode());
            basePaymentCard.setCardNumber(paymentCard.getCardNumber());
            basePaymentCard.setExpireDate(paymentCard.getExpireDate());
            basePaymentCard.setHolderName(paymentCard.getHolderName());
            basePaymentCard.setSeriesCode(paymentCard.getSeriesCode());

            hotelReservation.setBasePaymentCard(basePaymentCard);
        }

        hotelReservation.setProperty("guarantee", PropertiesUtils.toJSONString(guarantee));
    }

    // Getter / Setter -----------------------

    public void setHotelReservationFactory(HotelReservationFactory hotelReservationFactory) {
        // Must be called before split, since toHotelReservation uses the factory directly.
        this.hotelReservationFactory = hotelReservationFactory;
    }

}
