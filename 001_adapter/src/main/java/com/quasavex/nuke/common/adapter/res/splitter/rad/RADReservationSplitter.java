/*
 * The contract for turning one reservation into one or more hotel reservation records.
 */
package com.quasavex.nuke.common.adapter.res.splitter.rad;

import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;

import java.util.List;

public interface RADReservationSplitter {

	public List<HotelReservation> split(Reservation reservation);
	
}
