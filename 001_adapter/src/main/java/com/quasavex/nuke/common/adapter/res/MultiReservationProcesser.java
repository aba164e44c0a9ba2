/*
 * Processes a whole list of reservations in one call, returning nothing.
 */
package com.quasavex.nuke.common.adapter.res;

import java.util.List;

public interface MultiReservationProcesser {

	void process(List<HotelReservation> reservations);
}
