/*
 * Factory that builds each previous/current pairing as a BaseReservationPair.
 * BasePreparedHotelReservationGroup uses it by default when addModify records a modification.
 */
package com.quasavex.nuke.common.adapter.res.template.model;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.ReservationPair;
import com.quasavex.nuke.common.adapter.res.template.ReservationPairFactory;

public class BaseReservationPairFactory implements ReservationPairFactory {

	@Override
	public ReservationPair createReservationPair(
			HotelReservation previous, HotelReservation current) {
		return new BaseReservationPair(previous,current);
	}

}
