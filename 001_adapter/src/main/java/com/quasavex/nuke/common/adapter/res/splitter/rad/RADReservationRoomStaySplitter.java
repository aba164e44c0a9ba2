/*
 * Turns one reservation into a list of flat HotelReservation records, one per room stay after
 * splitRoomStays runs. Here splitRoomStays keeps the stays as they are, and subclasses override it
 * to break stays up. toHotelReservation builds each record: it first copies reservation-level data
 * (ids, status, properties, total, comments, guarantee, customer), and the fill methods then add
 * hotel, room stay and guest details on top. Every record receives the same reservation-level
 * total and guarantee, so a split reservation repeats them in each record. The factory must be
 * injected before split is called.
 */
package com.quasavex.nuke.common.adapter.res.splitter.rad;

import com.quasavex.dswitch.rad.model.DateSpan;
import com.quasavex.dswitch.rad.model.Guarantee;
import com.quasavex.dswitch.rad.model.Guest;
import com.quasavex.dswitch.rad.model.Hotel;
import com.quasavex.dswitch.rad.model.PaymentCard;
import com.quasavex.dswitch.rad.model.Rate;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.RoomStay;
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

public class RADReservationRoomStaySplitter implements RADReservationSplitter {

	/**
	 * The logger is created from the runtime class, so subclasses such as the room-count splitter
	 * log under their own class name.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private HotelReservationFactory hotelReservationFactory;
	
	@Override
	public List<HotelReservation> split(Reservation reservation) {

		// A null reservation fails at once with IllegalArgumentException from Spring's Assert.
		Assert.notNull(reservation, "reservation can't be null");
		
		// Without a hotel or any room stays, one record is still returned so the reservation is
		// not dropped. That record has no room data and is not marked as split.
		if (reservation.getHotel() == null || CollectionUtils.isEmpty(reservation.getHotel().getRoomStays())) {
			HotelReservation hotelReservation = toHotelReservation(reservation, null);
			return Lists.newArrayList(hotelReservation);
		}

		List<HotelReservation> hotelReservations = Lists.newArrayList();

		List<RoomStay> roomStays = reservation.getHotel().getRoomStays();

		logger.debug("before split, room stay size [" + roomStays.size() + "]");

		List<RoomStay> splitRoomStays = splitRoomStays(roomStays);

		logger.debug("after split, room stay size [" + splitRoomStays.size() + "]");

		for (RoomStay roomStay : splitRoomStays) {
			HotelReservation hotelReservation = toHotelReservation(reservation, roomStay);
			// Marks every record produced from room stays, even when there was only one stay and
			// nothing was divided.
			hotelReservation.setProperty("split", "true");
			hotelReservations.add(hotelReservation);
		}

		return hotelReservations;
	}

	/**
	 * This is the hook for subclasses; the base version returns the same list, giving one record
	 * per original stay.
	 */
	protected List<RoomStay> splitRoomStays(List<RoomStay> roomStays) {
		return roomStays;
	}

	/**
	 * roomStay may be null, in which case the room-level fields and the room-stay guest lookup are
	 * skipped.
	 */
	protected HotelReservation toHotelReservation(Reservation reservation, RoomStay roomStay) {

		HotelReservation hotelReservation = hotelReservationFactory.createHotelReservation();

		hotelReservation.setType("RAD");

		String channelReservationId = reservation.getChannelReservationId();
		hotelReservation.setChannelReservationId(channelReservationId);

		String reservationId = reservation.getReservationId();
		hotelReservation.setDerbyReservationId(reservationId);
		
		hotelReservation.setStatus(toStatus(reservation));
		
		// Reservation properties are copied in first, so the fixed keys set below and the
		// room-stay properties copied later overwrite any entries with the same name.
		hotelReservation.setProperties(CloneUtils.cloneProperies(reservation.getProperties()));
		
		String languageCode = reservation.getLanguageCode();
		if (languageCode != null) {
			hotelReservation.setProperty("language.code", languageCode);
		}
		
		Hotel hotel = reservation.getHotel();
		if (hotel != null) {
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

			if (roomStay != null) {
				fillWithRoomStay(hotelReservation, roomStay);
			}
		}
		
		// The reservation-wide total is put on every record; it is not divided into a per-stay
		// share.
		fillTotal(hotelReservation, reservation.getTotal());

		// Comments come first and additional requests second, in one combined list; if both are
		// empty, no comments are set.
		List<String> comments = Lists.newArrayList();
		if (CollectionUtils.isNotEmpty(reservation.getComments())) {
			comments.addAll(reservation.getComments());
		}
		if (CollectionUtils.isNotEmpty(reservation.getAdditionalRequests())) {
			comments.addAll(reservation.getAdditionalRequests());
		}
		fillComment(hotelReservation, comments);

		fillGuarantee(hotelReservation, reservation.getGuarantee());
		
		fillCustomer(hotelReservation, reservation.getCustomer());

		fillGuests(hotelReservation, roomStay, reservation.getGuests());

		// These are read last, so their values may come from either the reservation properties or
		// the room-stay properties, whichever wrote the key last.
		hotelReservation.setIata(hotelReservation.getProperty("iata"));
		hotelReservation.setChannelCode(hotelReservation.getProperty("channel.code"));

		return hotelReservation;
	}

	protected void fillTotal(HotelReservation hotelReservation, Rate total) {

		if (total == null) {
			return;
		}

		hotelReservation.setCurrencyCode(total.getCurrencyCode());
		hotelReservation.setTotalRateBeforeTax(total.getAmountBeforeTax());
		hotelReservation.setTotalRateAfterTax(total.getAmountAfterTax());
	}

	/**
	 * A guest found in the room-stay properties takes priority over the reservation's guest list,
	 * and only that guest is serialized into the guests property. Otherwise the first listed guest
	 * supplies the names and the whole list is serialized. An empty or null list leaves the guest
	 * fields unset.
	 */
	protected void fillGuests(HotelReservation hotelReservation, RoomStay roomStay, List<Guest> guests) {

		if (roomStay != null) {
			Guest guest = extractGuestFromProperties(roomStay.getProperties());
			if (guest != null) {
				fillGuest(hotelReservation, guest);

				hotelReservation.setProperty("guests", PropertiesUtils.toJSONString(Lists.newArrayList(guest)));
				return;
			}
		}
		
		if (CollectionUtils.isEmpty(guests)) {
			return;
		}
		
		fillGuest(hotelReservation, guests.get(0));

		hotelReservation.setProperty("guests", PropertiesUtils.toJSONString(guests));
	}

	protected void fillGuest(HotelReservation hotelReservation, Guest guest) {
		hotelReservation.setGuestGivenName(guest.getGivenName());
		hotelReservation.setGuestSurname(guest.getSurname());
	}

	/**
	 * Returns null only when all four guest keys are absent; if just one is present, a Guest is
	 * built with the other fields null.
	 */
	protected Guest extractGuestFromProperties(Properties properties) {

		if (properties == null) {
			return null;
		}

		String givenName = properties.getProperty("guest.givenname");
		String surname = properties.getProperty("guest.surname");
		String email = properties.getProperty("guest.email");
		String telephone = properties.getProperty("guest.telephone");

		if (givenName == null && surname == null && email == null && telephone == null) {
			return null;
		}

		Guest guest = new Guest();
		guest.setEmail(email);
		guest.setGivenName(givenName);
		guest.setSurname(surname);
		guest.setTelephone(telephone);

		return guest;
	}
	
	protected void fillCustomer(HotelReservation hotelReservation, Guest customer) {
		if (customer == null) {
			return;
		}
		hotelReservation.setCustomerGivenName(customer.getGivenName());
		hotelReservation.setCustomerSurname(customer.getSurname());
		// Besides the names, the whole customer object is stored as JSON under the customer
		// property.
		hotelReservation.setProperty("customer", PropertiesUtils.toJSONString(customer));
	}

	/**
	 * The card fields are copied into the record's own card type, and the full guarantee is also
	 * stored as JSON even when it has no card.
	 */
	protected void fillGuarantee(HotelReservation hotelReservation, Guarantee guarantee) {
		if (guarantee == null) {
			return;
		}

		PaymentCard paymentCard = guarantee.getPaymentCard();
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

	protected void fillComment(HotelReservation hotelReservation, List<String> comments) {
		if (CollectionUtils.isEmpty(comments)) {
			return;
		}
		hotelReservation.setComments(comments);
	}

	protected void fillWithRoomStay(HotelReservation hotelReservation, RoomStay roomStay) {

		if (roomStay == null) {
			return;
		}

		// Adult and child counts are taken only when a guest count exists; otherwise they stay as
		// the factory left them.
		if (roomStay.getGuestCount() != null) {
			Integer adultCount = roomStay.getGuestCount().getAdultCount();
			hotelReservation.setAdultCount(adultCount);

			Integer childCount = roomStay.getGuestCount().getChildCount();
			hotelReservation.setChildCount(childCount);
		}

		DateSpan dateSpan = roomStay.getDateSpan();

		if (dateSpan != null) {
			Date startDate = dateSpan.getStartDate();
			if (startDate != null) {
				// Joda's LocalDate keeps only the calendar day of the Date, read in the JVM's
				// default time zone.
				hotelReservation.setCheckIn(new LocalDate(startDate));
			}

			Date endDate = dateSpan.getEndDate();
			if (endDate != null) {
				hotelReservation.setCheckOut(new LocalDate(endDate));
			}
		}

		hotelReservation.setRoomCount(roomStay.getRoomCount());

		String roomTypeCode = roomStay.getRoomTypeCode();
		hotelReservation.setRoomTypeCode(roomTypeCode);

		String ratePlanCode = roomStay.getRatePlanCode();
		hotelReservation.setRatePlanCode(ratePlanCode);

		Properties properties = roomStay.getProperties();
		if (properties != null) {
			// The daily rate lists come from PropertiesUtils and are set only when they are
			// non-empty.
			List<BigDecimal> dailyRatesAfterTax = PropertiesUtils.extractDailyRatesAfterTaxFromProperties(roomStay.getProperties());
			if (CollectionUtils.isNotEmpty(dailyRatesAfterTax)) {
				hotelReservation.setDailyRatesAfterTax(dailyRatesAfterTax);
			}

			List<BigDecimal> dailyRatesBeforeTax = PropertiesUtils.extractDailyRatesBeforeTaxFromProperties(roomStay.getProperties());
			if (CollectionUtils.isNotEmpty(dailyRatesBeforeTax)) {
				hotelReservation.setDailyRatesBeforeTax(dailyRatesBeforeTax);
			}

			hotelReservation.setCancelPolicy(roomStay.getProperty("cancel.policy"));
			hotelReservation.setFeePolicy(roomStay.getProperty("fee"));

			// Every property not in the filter set is copied onto the record. Keys and values are
			// cast to String, so a non-string entry throws ClassCastException.
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				if (Constants.ROOMSTAY_PROPERTY_FILTER_KEYS.contains((String) entry.getKey())) {
					continue;
				}
				hotelReservation.setProperty((String) entry.getKey(), (String) entry.getValue());
			}
		}
		// These are set after the property copy, so they override any room-stay property with the
		// same key.
		if (roomStay.getRoomTypeName() != null) {
			hotelReservation.setProperty("roomTypeName", roomStay.getRoomTypeName());
		}

		if (roomStay.getRatePlanName() != null) {
			hotelReservation.setProperty("ratePlanName", roomStay.getRatePlanName());
		}
	}
	
	/**
	 * Matches only the exact lower-case words; any other value, including null or a different
	 * case, gives a null status.
	 */
	protected String toStatus(Reservation reservation) {
		String status = reservation.getStatus();
		if ("confirmed".equals(status)) {
			return "Confirmed";
		} else if ("modified".equals(status)) {
			return "Modified";
		} else if ("cancelled".equals(status)) {
			return "Cancelled";
		} else {
			return null;
		}
	}

	/**
	 * Must be called before split, because toHotelReservation creates every record through this
	 * factory.
	 */
	public void setHotelReservationFactory(HotelReservationFactory hotelReservationFactory) {
		this.hotelReservationFactory = hotelReservationFactory;
	}
	
}
