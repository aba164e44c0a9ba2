/*
 * Prepares a modification as cancel and rebook. Every stored reservation not yet Cancelled is
 * cancelled, and the whole incoming list is confirmed again with new indexes, so no modification
 * pairs are produced.
 */
package com.quasavex.nuke.common.adapter.res.template.prepare;

import com.quasavex.nuke.common.adapter.exception.ReservationNotFoundException;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.ReservationPair;
import com.quasavex.nuke.common.adapter.res.template.ReservationPrepareService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class CancelRebookReservationPrepareService extends AbstractReservationPrepareService implements ReservationPrepareService {

	@Override
	public void prepareModify(PreparedHotelReservationGroup preparedHotelReservationGroup,
                              List<HotelReservation> reservations, List<HotelReservation> previousReservations) {
		// Stored reservations are required. Unlike prepareCancel, there is no error when all of
		// them are already Cancelled, which leaves only confirmations.
		if (CollectionUtils.isEmpty(previousReservations)) {
			throw new ReservationNotFoundException(preparedHotelReservationGroup.getKey(), reservations.get(0).getHotelCode());
		}
		addReservationForCancel(preparedHotelReservationGroup, previousReservations);
		addReservationForConfirm(preparedHotelReservationGroup, reservations);
		prepareExtraForCancel(preparedHotelReservationGroup, reservations, previousReservations);
	}

	@Override
	public void prepareSingleModify(ReservationPair reservationPair) {
		// No pairs reach the group in this service, so a single modification is refused.
		throw new UnsupportedOperationException("Not support modify in CancelRebookTemplate");
	}
}
