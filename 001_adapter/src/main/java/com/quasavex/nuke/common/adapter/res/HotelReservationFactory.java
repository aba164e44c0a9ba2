/*
 * Supplies new HotelReservation instances without tying callers to an implementation.
 */
package com.quasavex.nuke.common.adapter.res;

public interface HotelReservationFactory {

	public HotelReservation createHotelReservation();
}
