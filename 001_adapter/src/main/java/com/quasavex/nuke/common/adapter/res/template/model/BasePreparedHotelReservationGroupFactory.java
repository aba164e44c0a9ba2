/*
 * Factory that returns a new BasePreparedHotelReservationGroup on each call, so every matcher or
 * prepare pass gets its own empty buckets with default factories.
 */
package com.quasavex.nuke.common.adapter.res.template.model;

import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroupFactory;

public class BasePreparedHotelReservationGroupFactory implements PreparedHotelReservationGroupFactory {

	@Override
	public PreparedHotelReservationGroup createPreparedHotelReservationGroup() {
		return new BasePreparedHotelReservationGroup();
	}

}
