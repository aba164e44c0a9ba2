/*
 * Couples a previous reservation with its current one; processing sends getCurrent onward.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.HotelReservation;

public interface ReservationPair {
	HotelReservation getPrevious();

	HotelReservation getCurrent();

	void prepare();
}
