/*
 * Supplies new HotelReservationGroup instances without tying callers to an implementation.
 */
package com.quasavex.nuke.common.adapter.res;

public interface HotelReservationGroupFactory {

	public HotelReservationGroup createHotelReservationGroup();
}
