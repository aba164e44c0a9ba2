/*
 * Converts reservations between the channel model (Reservation, Hotel, RoomStay, RoomRate) and the
 * domain model (ReservationDomain and its parts), in both directions. toReservationDomain copies
 * identity, customer, guests, payment card and request properties, then flattens each room stay's
 * rate spans into a list with one rate per night. toReservation rebuilds one-night RoomRate spans
 * from that list by counting nights from check-in. The split reservation id and state travel as
 * request properties under the internal.split.reservation keys, so both survive a round trip only
 * through the properties map.
 */
package com.quasavex.nuke.common.adapter.rac.defaults;

import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guarantee;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomRate;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.rac.ReservationConvertor;
import com.quasavex.nuke.common.adapter.rac.ReservationState;
import com.quasavex.nuke.common.adapter.rac.domain.GuestDomain;
import com.quasavex.nuke.common.adapter.rac.domain.PaymentCardDomain;
import com.quasavex.nuke.common.adapter.rac.domain.RateDomain;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.domain.RoomStayDomain;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

public class DefaultReservationConvertor implements
		ReservationConvertor<ReservationDomain> {

	/**
	 * Hotel and customer are dereferenced unconditionally, so the input must carry both. setGuests
	 * and setRoomStays are not called at all when the input lists are null or empty.
	 */
	@Override
	public ReservationDomain toReservationDomain(Reservation reservation) {
		ReservationDomain reservationDomain = new ReservationDomain();
		reservationDomain.setReservationId(reservation.getReservationId());
		reservationDomain.setChannelReservationId(reservation
				.getChannelReservationId());
		reservationDomain.setHotelCode(reservation.getHotel().getCode());
		reservationDomain.setCustomer(new GuestDomain(reservation.getCustomer()));
		// The IATA code is read from the property map here and written back under the same key by
		// toReservation.
		reservationDomain.setIata(reservation.getProperty("iata"));
		// Only the guarantee's payment card is carried over; toReservation rebuilds a Guarantee
		// from it with null as the second argument.
		if (reservation.getGuarantee() != null) {
			reservationDomain.setPaymentCard(new PaymentCardDomain(reservation.getGuarantee().getPaymentCard()));
		}
		reservationDomain.setComments(reservation.getComments());
		reservationDomain.setAdditionalRequests(reservation.getAdditionalRequests());
		reservationDomain.setRequestProperties(reservation.getProperties());
		if (CollectionUtils.isNotEmpty(reservation.getGuests())) {
			List<GuestDomain> guests = Lists.newArrayList();
			for (Guest guest : reservation.getGuests()) {
				guests.add(new GuestDomain(guest));
			}
			reservationDomain.setGuests(guests);
		}
		if (CollectionUtils.isNotEmpty(reservation.getHotel().getRoomStays())) {
			List<RoomStayDomain> roomStayDomains = Lists.newArrayList();
			for (RoomStay roomStay : reservation.getHotel().getRoomStays()) {
				RoomStayDomain roomStayDomain = new RoomStayDomain();
				roomStayDomain.setRoomTypeCode(roomStay.getRoomTypeCode());
				roomStayDomain.setRatePlanCode(roomStay.getRatePlanCode());
				// Joda LocalDate keeps only the calendar day of the span's start and end, dropping
				// any time of day.
				roomStayDomain.setCheckin(new LocalDate(roomStay.getDateSpan().getStartDate()));
				roomStayDomain.setCheckout(new LocalDate(roomStay.getDateSpan().getEndDate()));
				roomStayDomain.setAdultCount(roomStay.getGuestCount().getAdultCount());
				roomStayDomain.setChildCount(roomStay.getGuestCount().getChildCount());
				roomStayDomain.setRoomCount(roomStay.getRoomCount());
				roomStayDomain.setProperties(roomStay.getProperties());
				List<RoomRate> roomRates = roomStay.getRoomRates();
				if (CollectionUtils.isNotEmpty(roomRates)) {
					// Sorts the list returned by getRoomRates in place by span start, so daily
					// rates come out in night order whatever the input order was.
					Collections.sort(roomRates, new Comparator<RoomRate>() {

						@Override
						public int compare(RoomRate r1, RoomRate r2) {
							return r1.getDateSpan().getStartDate().compareTo(r2.getDateSpan().getStartDate());
						}
					});
					// expand each rate span into one rate per night
					List<RateDomain> dailyRates = Lists.newArrayList();
					for (RoomRate roomRate : roomRates) {
						// The end date is exclusive. A span ending three days after its start adds
						// three entries, one per night, each with the span's full amounts. A span
						// whose end equals its start adds none.
						for (LocalDate date = new LocalDate(roomRate.getDateSpan().getStartDate()); date.compareTo(new LocalDate(roomRate.getDateSpan().getEndDate())) < 0; date = date.plusDays(1)) {
							RateDomain dailyRate = new RateDomain(roomRate.getRate().getAmountBeforeTax(), roomRate.getRate().getAmountAfterTax(), roomRate.getRate().getCurrencyCode());
							dailyRates.add(dailyRate);
						}
					}
					roomStayDomain.setDailyRates(dailyRates);
				}
				roomStayDomains.add(roomStayDomain);
			}
			reservationDomain.setRoomStays(roomStayDomains);
		}
		// Runs after setRequestProperties, so both values come from the incoming properties map.
		reservationDomain.setSplitReservationId(reservationDomain.getRequestProperty("internal.split.reservation.id"));
		String reservationState = reservationDomain.getRequestProperty("internal.split.reservation.state");
		// valueOf throws IllegalArgumentException unless the text is exactly a ReservationState
		// constant name. Blank or missing text leaves the state unset.
		if (StringUtils.isNotBlank(reservationState)) {
			reservationDomain.setReservationState(ReservationState.valueOf(reservationState));
		}		
		return reservationDomain;
	}

	/**
	 * Mirrors toReservationDomain. A domain without room stays yields a Hotel whose room stay list
	 * is null.
	 */
	@Override
	public Reservation toReservation(ReservationDomain reservationDomain) {
		List<RoomStay> roomStays = null;
		if (CollectionUtils.isNotEmpty(reservationDomain.getRoomStays())) {
			roomStays = Lists.newArrayList();
			for (RoomStayDomain roomStayDomain : reservationDomain
					.getRoomStays()) {
				RoomStay roomStay = new RoomStay();
				roomStay.setRoomTypeCode(roomStayDomain.getRoomTypeCode());
				roomStay.setRatePlanCode(roomStayDomain.getRatePlanCode());
				roomStay.setDateSpan(new DateSpan(roomStayDomain.getCheckin().toDate(), roomStayDomain.getCheckout().toDate()));
				roomStay.setGuestCount(new GuestCount(roomStayDomain.getAdultCount(), roomStayDomain.getChildCount()));
				roomStay.setRoomCount(roomStayDomain.getRoomCount());
				roomStay.setProperties(roomStayDomain.getProperties());
				if (CollectionUtils.isNotEmpty(roomStayDomain.getDailyRates())) {
					List<RoomRate> roomRates = Lists.newArrayList();
					// Position in the list picks the night: rate i gets the span from check-in
					// plus i days to one day later. The list is therefore read as one entry per
					// consecutive night from check-in. With check-in day D, three rates get D to
					// D+1, D+1 to D+2 and D+2 to D+3.
					for (int i = 0; i < roomStayDomain.getDailyRates().size(); i ++) {
						RateDomain dailyRate = roomStayDomain.getDailyRates().get(i);
						RoomRate roomRate = new RoomRate();
						roomRate.setDateSpan(new DateSpan(roomStayDomain.getCheckin().plusDays(i).toDate(), roomStayDomain.getCheckin().plusDays(i).plusDays(1).toDate()));
						// Rate takes the currency first, then the after-tax amount, then the
						// before-tax amount, the reverse of the RateDomain constructor order used
						// in toReservationDomain.
						roomRate.setRate(new Rate(dailyRate.getCurrencyCode(), dailyRate.getAmountAfterTax(), dailyRate.getAmountBeforeTax()));
						roomRates.add(roomRate);
					}
					roomStay.setRoomRates(roomRates);
				}
				roomStays.add(roomStay);
			}
		}
		Hotel hotel = new Hotel();
		hotel.setCode(reservationDomain.getHotelCode());
		hotel.setRoomStays(roomStays);

		Reservation reservation = new Reservation();
		reservation.setReservationId(reservationDomain.getReservationId());
		reservation.setChannelReservationId(reservationDomain
				.getChannelReservationId());
		reservation.setReservationId(reservationDomain.getReservationId());
		reservation.setComments(reservationDomain.getComments());
		reservation.setAdditionalRequests(reservationDomain.getAdditionalRequests());
		reservation.setCustomer(reservationDomain.getCustomer().toRACGuest());
		if (reservationDomain.getPaymentCard() != null) {
			reservation.setGuarantee(new Guarantee(reservationDomain.getPaymentCard().toRACPaymentCard(), null));
		}
		if (CollectionUtils.isNotEmpty(reservationDomain.getGuests())) {
			List<Guest> guests = Lists.newArrayList();
			for (GuestDomain guestDomain : reservationDomain.getGuests()) {
				guests.add(guestDomain.toRACGuest());
			}
			reservation.setGuests(guests);
		}
		// The whole request map is set first, and the setProperty calls below run after it.
		reservation.setProperties(reservationDomain.getRequestProperties());
		reservation.setHotel(hotel);
		// A blank IATA code or split id adds no property, so no key with a blank value is written.
		if (StringUtils.isNotBlank(reservationDomain.getIata())) {
			reservation.setProperty("iata", reservationDomain.getIata());
		}		
		if (StringUtils.isNotBlank(reservationDomain.getSplitReservationId())) {
			reservation.setProperty("internal.split.reservation.id", reservationDomain.getSplitReservationId());
		}
		// Unlike the two keys above, the state is always written, so the domain must hold a
		// non-null ReservationState here.
		reservation.setProperty("internal.split.reservation.state", reservationDomain.getReservationState().toString());
		return reservation;
	}
}
