/*
 * Forwards modify and the single-reservation steps to the wrapped service unchanged, and calls
 * confirm or modify on that service depending on whether stored reservations exist. Cancel is not
 * forwarded: it is prepared here with local copies of the cancel-sorting and operationId steps.
 */
package com.quasavex.nuke.common.adapter.res.template.prepare;

import com.quasavex.nuke.common.adapter.exception.ReservationNotFoundException;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.ReservationPair;
import com.quasavex.nuke.common.adapter.res.template.ReservationPrepareService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Wraps a prepare service so that a repeated confirm is handled as a modify
 * of the already existing reservations.
 */
public class ReservationPrepareServiceRetriableWrapper implements ReservationPrepareService {
	/**
	 * Set once in the constructor, and every forwarded call goes to it.
	 */
	private ReservationPrepareService reservationPrepareService;

	public ReservationPrepareServiceRetriableWrapper(ReservationPrepareService reservationPrepareService) {
		this.reservationPrepareService = reservationPrepareService;
	}

	@Override
	public void prepareConfirm(PreparedHotelReservationGroup preparedHotelReservationGroup,
                               List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		// Any stored reservation, even a cancelled one, routes the call to prepareModify. The
		// incoming reservations are marked Modified first, though adding one as a confirmation
		// later sets it to Confirmed.
		if(CollectionUtils.isNotEmpty(previousReservations)){
			for (HotelReservation hotelReservation : reservations) {
				hotelReservation.setStatus("Modified");
			}
			reservationPrepareService.prepareModify(preparedHotelReservationGroup, reservations, previousReservations);
		} else {
			// Nothing is stored, so the wrapped service prepares a plain confirm.
			reservationPrepareService.prepareConfirm(preparedHotelReservationGroup, reservations, previousReservations);
		}
	}

	@Override
	public void prepareCancel(PreparedHotelReservationGroup preparedHotelReservationGroup,
                              List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		// Fails only when nothing is stored. Unlike the abstract service's prepareCancel, stored
		// reservations that are all Cancelled give a group of ignores and no error.
		if (CollectionUtils.isEmpty(previousReservations)) {
			throw new ReservationNotFoundException(
					preparedHotelReservationGroup.getKey(), reservations.get(0).getHotelCode());
		}
		addReservationForCancel(preparedHotelReservationGroup, previousReservations);
		prepareExtraForCancel(preparedHotelReservationGroup, reservations, previousReservations);
	}

	protected void addReservationForCancel(
			PreparedHotelReservationGroup preparedHotelReservationGroup,
			List<HotelReservation> previousReservations) {
		// Same rule as the abstract service: a status of Cancelled, compared null-safely, goes to
		// ignore, and anything else goes to cancel.
		for(HotelReservation previousReservation:previousReservations){
			if(!"Cancelled".equals(previousReservation.getStatus())){
				preparedHotelReservationGroup.addCancel(previousReservation);
			}else{
				preparedHotelReservationGroup.addIgnore(previousReservation);
			}
		}
	}
	
	protected void prepareExtraForCancel(
			PreparedHotelReservationGroup preparedHotelReservationGroup,
			List<HotelReservation> reservations,
			List<HotelReservation> previousReservations) {
		// Cancelled reservations take the operationId of the current request
		String newOperationId = reservations.get(0).getOperationId();
		// reservations must be non-empty, because its first entry supplies the operationId stamped
		// on every entry in the cancel bucket.
		List<HotelReservation> cancelPreparedReservations = preparedHotelReservationGroup.getCancelPreparedReservations();
		for (HotelReservation hotelReservation : cancelPreparedReservations) {
			hotelReservation.setOperationId(newOperationId);
		}
	}

	@Override
	public void prepareModify(PreparedHotelReservationGroup preparedHotelReservationGroup,
			List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		// The result depends on the wrapped service, for example cancel and rebook or
		// matcher-based pairing.
		reservationPrepareService.prepareModify(preparedHotelReservationGroup, reservations, previousReservations);
	}

	@Override
	public void prepareSingleConfirm(HotelReservation hotelReservation) {
		reservationPrepareService.prepareSingleConfirm(hotelReservation);
	}

	@Override
	public void prepareSingleCancel(HotelReservation hotelReservation) {
		reservationPrepareService.prepareSingleCancel(hotelReservation);
	}

	@Override
	public void prepareSingleModify(ReservationPair reservationPair) {
		reservationPrepareService.prepareSingleModify(reservationPair);
	}
}
