/*
 * Hands out a new, empty BaseHotelReservationGroup on each call and keeps no state of its own
 * between calls.
 */
package com.quasavex.nuke.common.adapter.res.model;

import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroupFactory;

public class BaseHotelReservationGroupFactory implements HotelReservationGroupFactory {

	@Override
	public HotelReservationGroup createHotelReservationGroup() {
		return new BaseHotelReservationGroup();
	}

}
