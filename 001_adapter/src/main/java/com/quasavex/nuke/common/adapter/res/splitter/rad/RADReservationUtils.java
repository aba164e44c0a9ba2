/*
 * Builds a copy of a RAD reservation by creating a new object at every level of the model tree and
 * copying fields across. cloneReservation works down through the hotel, its room stays, date spans
 * and guest counts, the guarantee and its payment card, the customer, the guests and the total
 * rate, and each part has its own static method. Every method returns null for null input, so a
 * missing branch stays missing in the copy. Plain values go straight from getter to setter, while
 * requests, comments and properties go through CloneUtils.
 */
package com.quasavex.nuke.common.adapter.res.splitter.rad;

import com.quasavex.dswitch.rad.model.DateSpan;
import com.quasavex.dswitch.rad.model.Guarantee;
import com.quasavex.dswitch.rad.model.Guest;
import com.quasavex.dswitch.rad.model.GuestCount;
import com.quasavex.dswitch.rad.model.Hotel;
import com.quasavex.dswitch.rad.model.PaymentCard;
import com.quasavex.dswitch.rad.model.Rate;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.RoomStay;
import com.quasavex.nuke.common.adapter.res.utils.CloneUtils;

import java.util.ArrayList;
import java.util.List;

public class RADReservationUtils {
	/**
	 * Top-level fields are set first, then each nested part is replaced by its own copy. The
	 * source reservation is only read, never changed.
	 */
	public static Reservation cloneReservation(Reservation src){
		if(null == src)
			return null;
		
		Reservation dest = new Reservation();
		dest.setStatus(src.getStatus());
		dest.setLanguageCode(src.getLanguageCode());
		dest.setReservationId(src.getReservationId());
		dest.setChannelReservationId(src.getChannelReservationId());
		dest.setAdditionalRequests(CloneUtils.clone(src.getAdditionalRequests()));
		dest.setComments(CloneUtils.clone(src.getComments()));
		
		dest.setProperties(CloneUtils.cloneProperies(src.getProperties()));
		dest.setHotel(cloneHotel(src.getHotel()));
		dest.setGuarantee(cloneGuarantee(src.getGuarantee()));
		dest.setCustomer(cloneGuest(src.getCustomer()));
		dest.setGuests(cloneGuests(src.getGuests()));
		// The total becomes a new Rate with the same currency code and both amounts.
		dest.setTotal(cloneRate(src.getTotal()));
		
		return dest;
	}

	public static Rate cloneRate(Rate src) {
		if(null == src)
			return null;
		
		Rate dest = new Rate();
		dest.setCurrencyCode(src.getCurrencyCode());
		dest.setAmountAfterTax(src.getAmountAfterTax());
		dest.setAmountBeforeTax(src.getAmountBeforeTax());
		return dest;
	}

	/**
	 * Keeps the order and size of the list. A null element stays a null element in the copy, and
	 * an empty list gives a new empty ArrayList rather than null.
	 */
	public static List<Guest> cloneGuests(List<Guest> srcGuests) {
		if(null == srcGuests)
			return null;
		
		List<Guest> destGuests = new ArrayList<Guest>();
		for(Guest guest : srcGuests){
			destGuests.add(cloneGuest(guest));
		}
		
		return destGuests;
	}

	/**
	 * The customer and each guest both go through this method, so they get the same copied fields:
	 * contact details, names and properties.
	 */
	public static Guest cloneGuest(Guest src) {
		if(null == src)
			return null;
		
		Guest dest = new Guest();
		dest.setEmail(src.getEmail());
		dest.setGivenName(src.getGivenName());
		dest.setSurname(src.getSurname());
		dest.setTelephone(src.getTelephone());
		dest.setProperties(CloneUtils.cloneProperies(src.getProperties()));
		return dest;
	}

	public static Guarantee cloneGuarantee(Guarantee src) {
		if(null == src)
			return null;
		
		Guarantee dest = new Guarantee();
		dest.setDescription(src.getDescription());
		// The card is rebuilt through clonePaymentCard, so the copied guarantee holds its own
		// PaymentCard object.
		dest.setPaymentCard(clonePaymentCard(src.getPaymentCard()));
		return dest;
	}

	/**
	 * Card number, expiry date and holder name are copied as they are; no field is masked or
	 * changed here.
	 */
	public static PaymentCard clonePaymentCard(PaymentCard src) {
		if(null == src)
			return null;
		
		PaymentCard dest = new PaymentCard();
		dest.setCardCode(src.getCardCode());
		dest.setCardNumber(src.getCardNumber());
		dest.setExpireDate(src.getExpireDate());
		dest.setHolderName(src.getHolderName());
		dest.setSeriesCode(src.getSeriesCode());
		return dest;
	}

	public static Hotel cloneHotel(Hotel src) {
		if(null == src)
			return null;
		
		Hotel dest = new Hotel();
		dest.setCode(src.getCode());
		dest.setDescription(src.getDescription());
		dest.setName(src.getName());
		dest.setRoomStays(cloneRoomStays(src.getRoomStays()));
		return dest;
	}
	
	/**
	 * Follows the same rules as cloneGuests: order is kept, null entries stay null, and a null
	 * list returns null.
	 */
	public static List<RoomStay> cloneRoomStays(List<RoomStay> srcRoomStays){
		if(null == srcRoomStays)
			return null;
		
		List<RoomStay> destRoomStays = new ArrayList<RoomStay>();
		for(RoomStay roomStay : srcRoomStays){
			destRoomStays.add(cloneRoomStay(roomStay));
		}
		
		return destRoomStays;
	}

	/**
	 * Codes, names and room count are copied directly, while the date span, guest count and
	 * properties each get their own copy.
	 */
	public static RoomStay cloneRoomStay(RoomStay src) {
		if(null == src)
			return null;
		
		RoomStay dest = new RoomStay();
		dest.setRoomTypeName(src.getRoomTypeName());
		dest.setRoomTypeCode(src.getRoomTypeCode());
		dest.setRatePlanCode(src.getRatePlanCode());
		dest.setRatePlanName(src.getRatePlanName());
		dest.setDateSpan(cloneDateSpan(src.getDateSpan()));
		dest.setRoomCount(src.getRoomCount());
		dest.setGuestCount(cloneGuestCount(src.getGuestCount()));
		dest.setProperties(CloneUtils.cloneProperies(src.getProperties()));
		return dest;
	}

	public static DateSpan cloneDateSpan(DateSpan src) {
		if(null == src)
			return null;
		
		DateSpan dest = new DateSpan();
		dest.setStartDate(src.getStartDate());
		dest.setEndDate(src.getEndDate());
		return dest;
	}

	public static GuestCount cloneGuestCount(GuestCount src) {
		if(null == src)
			return null;
		
		GuestCount dest = new GuestCount();
		dest.setAdultCount(src.getAdultCount());
		dest.setChildCount(src.getChildCount());
		return dest;
	}

}
