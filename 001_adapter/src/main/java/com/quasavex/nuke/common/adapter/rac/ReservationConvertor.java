/*
 * Contract for converting between the wire Reservation model and a domain type, in both
 * directions. The constants are reservation property keys; the two split keys start with the
 * internal. prefix that marks internal properties.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;

public interface ReservationConvertor<T extends ReservationDomain> {

    String PROPERTY_IATA = "iata";
    String INTERNAL_PROPERTY_KEY_PREFIX = "internal.";
    String PROPERTY_SPLIT_RESERVATION_ID = "internal.split.reservation.id";
	String PROPERTY_SPLIT_RESERVATION_STATE = "internal.split.reservation.state";

	T toReservationDomain(Reservation reservation);

	Reservation toReservation(T domain);

}
