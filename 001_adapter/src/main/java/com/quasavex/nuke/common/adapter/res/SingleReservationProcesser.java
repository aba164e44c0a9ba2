/*
 * Processes one reservation and returns nothing, so any outcome is recorded elsewhere, such as on
 * the reservation.
 */
package com.quasavex.nuke.common.adapter.res;

public interface SingleReservationProcesser {

	void process(HotelReservation reservation);
}
