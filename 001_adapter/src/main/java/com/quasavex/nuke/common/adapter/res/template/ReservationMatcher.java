/*
 * Takes the previous and current reservation lists and returns the result as a prepared group.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.HotelReservation;

import java.util.List;

public interface ReservationMatcher {
	PreparedHotelReservationGroup match(List<HotelReservation> previousReservations,
			List<HotelReservation> reservations);
}
