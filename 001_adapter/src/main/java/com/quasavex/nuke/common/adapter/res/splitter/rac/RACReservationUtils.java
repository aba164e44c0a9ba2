/*
 * Builds copies of a reservation graph by creating new model objects and passing each field across
 * from the source getter to the new setter. The copy descends from the reservation to the hotel,
 * its room stays, and their room rates and date spans, and also to the guarantee with its payment
 * card, the customer and the guest list. Every method returns null for null input, so a missing
 * branch stays missing in the copy and does not become an empty object. Each list copy is a new
 * ArrayList of the same length and order. Comment, request and properties containers go through
 * CloneUtils.
 */
package com.quasavex.nuke.common.adapter.res.splitter.rac;

import com.quasavex.dswitch.rac.model.CancelPolicy;
import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guarantee;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.PaymentCard;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomRate;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.res.utils.CloneUtils;

import java.util.ArrayList;
import java.util.List;

public class RACReservationUtils {

	/**
	 * Copies the ids and language code directly, then hands the hotel, guarantee, customer and
	 * guest list to the copy methods below, so the hotel's room stays and rates are copied along
	 * with it.
	 */
	public static Reservation cloneReservation(Reservation r) {
		if (r == null) {
			return null;
		}
		Reservation reservation = new Reservation();
		reservation.setLanguageCode(r.getLanguageCode());
		reservation.setReservationId(r.getReservationId());
		reservation.setChannelReservationId(r.getChannelReservationId());
		reservation.setAdditionalRequests(CloneUtils.clone(r.getAdditionalRequests()));
		reservation.setComments(CloneUtils.clone(r.getComments()));
		reservation.setProperties(CloneUtils.cloneProperies(r.getProperties()));
		
		reservation.setHotel(cloneHotel(r.getHotel()));
		reservation.setGuarantee(cloneGuarantee(r.getGuarantee()));
		reservation.setCustomer(cloneGuest(r.getCustomer()));
		reservation.setGuests(cloneGuests(r.getGuests()));
		
		return reservation;
	}
	
	public static Rate cloneRate(Rate r) {
		if (r == null) {
			return null;
		}
		Rate rate = new Rate();
		rate.setCurrencyCode(r.getCurrencyCode());
		rate.setAmountAfterTax(r.getAmountAfterTax());
		rate.setAmountBeforeTax(r.getAmountBeforeTax());
		return rate;
	}
	
	/**
	 * Keeps size and order: a list [a, null, b] becomes [copy of a, null, copy of b], because
	 * cloneGuest returns null for a null element.
	 */
	public static List<Guest> cloneGuests(List<Guest> list) {
		if (list == null) {
			return null;
		}
		List<Guest> guests = new ArrayList<Guest>();
		for (Guest guest : list) {
			guests.add(cloneGuest(guest));
		}
		return guests;
	}

	/**
	 * The same copier serves both the reservation's customer and each entry of its guest list.
	 */
	public static Guest cloneGuest(Guest guest) {
		if (guest == null) {
			return null;
		}
		Guest g = new Guest();
		g.setEmail(guest.getEmail());
		g.setGivenName(guest.getGivenName());
		g.setSurname(guest.getSurname());
		g.setTelephone(guest.getTelephone());
		g.setProperties(CloneUtils.cloneProperies(guest.getProperties()));
		return g;
	}
	
	public static Guarantee cloneGuarantee(Guarantee guarantee) {
		if (guarantee == null) {
			return null;
		}
		Guarantee g = new Guarantee();
		g.setDescription(guarantee.getDescription());
		g.setPaymentCard(clonePaymentCard(guarantee.getPaymentCard()));
		return g;
	}
	
	/**
	 * The card fields, including number and expiry, are set on the new card exactly as the source
	 * returns them.
	 */
	public static PaymentCard clonePaymentCard(PaymentCard p) {
		if (p == null) {
			return null;
		}
		PaymentCard paymentCard = new PaymentCard();
		paymentCard.setCardCode(p.getCardCode());
		paymentCard.setCardNumber(p.getCardNumber());
		paymentCard.setExpireDate(p.getExpireDate());
		paymentCard.setHolderName(p.getHolderName());
		paymentCard.setSeriesCode(p.getSeriesCode());
		return paymentCard;
	}

	/**
	 * Room stays are the only nested part of a hotel, so copying a hotel also copies the whole
	 * stay, rate and date-span subtree under it.
	 */
	public static Hotel cloneHotel(Hotel h) {
		if (h == null) {
			return null;
		}
		Hotel hotel = new Hotel();
		hotel.setCode(h.getCode());
		hotel.setDescription(h.getDescription());
		hotel.setName(h.getName());
		hotel.setRoomStays(cloneRoomStays(h.getRoomStays()));
		return hotel;
	}
	
	public static List<RoomStay> cloneRoomStays(List<RoomStay> list) {
		if (list == null) {
			return null;
		}
		List<RoomStay> roomStays = new ArrayList<RoomStay>();
		for (RoomStay roomStay : list) {
			roomStays.add(cloneRoomStay(roomStay));
		}
		return roomStays;
	}
	
	/**
	 * Codes, names and room count are copied directly, while date span, guest count, cancel policy
	 * and room rates are rebuilt as new objects. Calling setters on those nested objects of the
	 * copy therefore leaves the source stay's objects unchanged.
	 */
	public static RoomStay cloneRoomStay(RoomStay r) {
		if (r == null) {
			return null;
		}
		RoomStay roomStay = new RoomStay();
		roomStay.setRoomTypeName(r.getRoomTypeName());
		roomStay.setRoomTypeCode(r.getRoomTypeCode());
		roomStay.setRatePlanCode(r.getRatePlanCode());
		roomStay.setRatePlanName(r.getRatePlanName());
		roomStay.setDateSpan(cloneDateSpan(r.getDateSpan()));
		roomStay.setRoomCount(r.getRoomCount());
		roomStay.setGuestCount(cloneGuestCount(r.getGuestCount()));
		roomStay.setProperties(CloneUtils.cloneProperies(r.getProperties()));
		roomStay.setCancelPolicy(cloneCancelPolicy(r.getCancelPolicy()));
		roomStay.setRoomRates(cloneRoomRates(r.getRoomRates()));
		return roomStay;
	}
	
	public static List<RoomRate> cloneRoomRates(List<RoomRate> list) {
		if (list == null) {
			return null;
		}
		List<RoomRate> roomRates = new ArrayList<RoomRate>();
		for (RoomRate roomRate : list) {
			roomRates.add(cloneRoomRate(roomRate));
		}
		return roomRates;
	}
	
	/**
	 * A room rate copy carries only its date span and rate, each rebuilt through cloneDateSpan and
	 * cloneRate.
	 */
	public static RoomRate cloneRoomRate(RoomRate r) {
		if (r == null) {
			return null;
		}
		RoomRate rr = new RoomRate();
		
		rr.setDateSpan(cloneDateSpan(r.getDateSpan()));
		rr.setRate(cloneRate(r.getRate()));
		return rr;
	}
	
	public static CancelPolicy cloneCancelPolicy(CancelPolicy p) {
		if (p == null) {
			return null;
		}
		CancelPolicy cancelPolicy = new CancelPolicy();
		cancelPolicy.setDescription(p.getDescription());
		return cancelPolicy;
	}
	
	/**
	 * The start and end values are set from the source getters as they are; no new date values are
	 * created here.
	 */
	public static DateSpan cloneDateSpan(DateSpan d) {
		if (d == null) {
			return null;
		}
		DateSpan dateSpan = new DateSpan();
		dateSpan.setStartDate(d.getStartDate());
		dateSpan.setEndDate(d.getEndDate());
		return dateSpan;
	}
	
	public static GuestCount cloneGuestCount(GuestCount g) {
		if (g == null) {
			return null;
		}
		GuestCount guestCount = new GuestCount();
		guestCount.setAdultCount(g.getAdultCount());
		guestCount.setChildCount(g.getChildCount());
		return guestCount;
	}
}
