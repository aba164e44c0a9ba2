/*
 * Prepares a modification by pairing live stored reservations with incoming ones through an
 * injected ReservationMatcher. Stored reservations that are already Cancelled are set aside as
 * ignored. The matcher's result is then copied bucket by bucket into the caller's group, and the
 * cancellations receive the request's operationId.
 */
package com.quasavex.nuke.common.adapter.res.template.prepare;

import com.quasavex.nuke.common.adapter.exception.ReservationNotFoundException;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.ReservationMatcher;
import com.quasavex.nuke.common.adapter.res.template.ReservationPair;
import com.quasavex.nuke.common.adapter.res.template.ReservationPrepareService;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ModifyReservationPrepareService extends AbstractReservationPrepareService implements ReservationPrepareService {
	
	/**
	 * Must be set through setReservationMatcher before prepareModify runs.
	 */
	protected ReservationMatcher reservationMatcher;
	
	@Override
	public void prepareModify(PreparedHotelReservationGroup preparedHotelReservationGroup,
			List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		if(CollectionUtils.isEmpty(previousReservations)){
			throw new ReservationNotFoundException(
					preparedHotelReservationGroup.getKey(), reservations.get(0).getHotelCode());
		}
		// Only non-cancelled reservations reach the matcher. Example with SequenceMatcher: if
		// every stored reservation is Cancelled, the list is empty and all incoming reservations
		// become confirmations.
		List<HotelReservation> validPreviousReservations=Lists.newArrayList();
		for(HotelReservation previousReservation:previousReservations){
			if(!"Cancelled".equals(previousReservation.getStatus())){
				validPreviousReservations.add(previousReservation);
			}else{
				preparedHotelReservationGroup.addIgnore(previousReservation);
			}
		}
		// The matcher returns its own group, so its buckets are moved into
		// preparedHotelReservationGroup. addConfirm and addCancel stamp the status again, and
		// addModify builds a new pair with this group's pair factory.
		PreparedHotelReservationGroup preparedHotelReservationGroupByMatch=reservationMatcher.match(validPreviousReservations, reservations);
		for(HotelReservation hotelReservation:preparedHotelReservationGroupByMatch.getIgnorePreparedReservations()){
			preparedHotelReservationGroup.addIgnore(hotelReservation);
		}
		for(HotelReservation hotelReservation:preparedHotelReservationGroupByMatch.getConfirmPreparedReservations()){
			preparedHotelReservationGroup.addConfirm(hotelReservation);
		}
		for(HotelReservation hotelReservation:preparedHotelReservationGroupByMatch.getCancelPreparedReservations()){
			preparedHotelReservationGroup.addCancel(hotelReservation);
		}
		for(ReservationPair reservationPair:preparedHotelReservationGroupByMatch.getModifyPreparedReservationPairs()){
			preparedHotelReservationGroup.addModify(reservationPair.getPrevious(), reservationPair.getCurrent());
		}
		// Only the cancel bucket is read, so passing the unfiltered previous list changes nothing.
		prepareExtraForCancel(preparedHotelReservationGroup, reservations, previousReservations);
	}

	public void setReservationMatcher(ReservationMatcher reservationMatcher) {
		this.reservationMatcher = reservationMatcher;
	}
}
