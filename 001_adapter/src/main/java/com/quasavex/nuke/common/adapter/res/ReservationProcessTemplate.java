package com.quasavex.nuke.common.adapter.res;

/**
 * A group comes back from process, so callers should use the returned group rather than assume
 * in-place changes.
 */
public interface ReservationProcessTemplate {

	/**
	 * Process Template
	 * 
	 * @param reservationGroup
	 * @return 
	 */
	public HotelReservationGroup process(HotelReservationGroup reservationGroup);
}
