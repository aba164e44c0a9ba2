/*
 * Provides the preparation steps that BaseReservationProcessTemplate calls. One group-level method
 * runs per group, chosen by the group status and given the new and stored reservation lists. The
 * single-item methods run on each list entry just before it goes to the multi processer.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.HotelReservation;

import java.util.List;

public interface ReservationPrepareService {

	void prepareConfirm(PreparedHotelReservationGroup preparedHotelReservationGroup, List<HotelReservation> reservations, List<HotelReservation> previousReservations);

	void prepareModify(PreparedHotelReservationGroup preparedHotelReservationGroup, List<HotelReservation> reservations, List<HotelReservation> previousReservations);

	void prepareCancel(PreparedHotelReservationGroup preparedHotelReservationGroup, List<HotelReservation> reservations, List<HotelReservation> previousReservations);

	void prepareSingleConfirm(HotelReservation singlePrepared);

	void prepareSingleCancel(HotelReservation singlePrepared);

	void prepareSingleModify(ReservationPair pair);
}
