/*
 * Builds a ReservationPair from a previous and a current reservation.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.HotelReservation;

public interface ReservationPairFactory {
	ReservationPair createReservationPair(HotelReservation previous, HotelReservation current);
}
