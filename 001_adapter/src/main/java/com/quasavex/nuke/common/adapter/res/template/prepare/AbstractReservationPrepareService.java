/*
 * Shared confirm and cancel preparation for the prepare services, leaving prepareModify to
 * subclasses. Confirm requires that nothing is stored and numbers each incoming reservation into
 * the group's confirm bucket. Cancel moves stored reservations that are not yet Cancelled into the
 * cancel bucket, ignores the rest, then stamps the request's operationId on every cancellation.
 * The single-reservation steps call prepare on the reservation or pair.
 */
package com.quasavex.nuke.common.adapter.res.template.prepare;

import com.quasavex.nuke.common.adapter.exception.ReservationNotFoundException;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.ReservationPair;
import com.quasavex.nuke.common.adapter.res.template.ReservationPrepareService;
import com.quasavex.nuke.common.adapter.res.template.exception.ReservationAlreadyExistException;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractReservationPrepareService implements ReservationPrepareService {
	
	@Override
	public void prepareConfirm(PreparedHotelReservationGroup preparedHotelReservationGroup,
                               List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		// Any stored reservation, even an already cancelled one, makes the confirm fail.
		// reservations must be non-empty, because its first entry supplies the hotel code.
		if(CollectionUtils.isNotEmpty(previousReservations)){
			throw new ReservationAlreadyExistException(
					preparedHotelReservationGroup.getKey(), reservations.get(0).getHotelCode());
		}
		addReservationForConfirm(preparedHotelReservationGroup,reservations);
	}

	@Override
	public void prepareCancel(PreparedHotelReservationGroup preparedHotelReservationGroup,
                              List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		addReservationForCancel(preparedHotelReservationGroup, previousReservations);
		// This check runs after sorting, so the cancel fails both when nothing is stored and when
		// every stored reservation is already Cancelled.
		if(CollectionUtils.isEmpty(preparedHotelReservationGroup.getCancelPreparedReservations())){
			throw new ReservationNotFoundException(preparedHotelReservationGroup.getKey(), reservations.get(0).getHotelCode());
		}
		prepareExtraForCancel(preparedHotelReservationGroup, reservations, previousReservations);
	}
	
	protected void prepareExtraForCancel(PreparedHotelReservationGroup preparedHotelReservationGroup,
			List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		// Cancelled reservations take the operationId of the current request
		String newOperationId = reservations.get(0).getOperationId();
		// Stamps the first incoming reservation's operationId on every entry in the cancel bucket,
		// including entries added before this call.
		List<HotelReservation> cancelPreparedReservations = preparedHotelReservationGroup.getCancelPreparedReservations();
		for (HotelReservation hotelReservation : cancelPreparedReservations) {
			hotelReservation.setOperationId(newOperationId);
		}
	}
	
	protected void addReservationForConfirm(
			PreparedHotelReservationGroup preparedHotelReservationGroup, List<HotelReservation> reservations){
		// Gives each reservation, in list order, a 1-based index and the total count. Example: 3
		// reservations get indexes 1, 2 and 3, each with size 3.
		int splitSize=reservations.size();
		for(int i=0;i<splitSize;i++){
			HotelReservation hotelReservation=reservations.get(i);
			hotelReservation.setSize(splitSize);
			hotelReservation.setIndex(i+1);
			preparedHotelReservationGroup.addConfirm(hotelReservation);
		}
	}
	
	protected void addReservationForCancel(
			PreparedHotelReservationGroup preparedHotelReservationGroup,
			List<HotelReservation> previousReservations) {
		for(HotelReservation previousReservation:previousReservations){
			// A null status counts as not cancelled, because the constant sits on the left of
			// equals.
			if(!"Cancelled".equals(previousReservation.getStatus())){
				preparedHotelReservationGroup.addCancel(previousReservation);
			}else{
				preparedHotelReservationGroup.addIgnore(previousReservation);
			}
		}
	}
	
	@Override
	public void prepareSingleConfirm(HotelReservation reservation) {
		reservation.prepare();
	}

	@Override
	public void prepareSingleCancel(HotelReservation reservation) {
		reservation.prepare();
	}

	@Override
	public void prepareSingleModify(ReservationPair reservationPair) {
		reservationPair.prepare();
	}
}
