package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;

/**
 * loadPrevious must not return null. save is called from a finally block, so it also receives
 * groups whose processing failed.
 */
public interface HotelReservationService {
	/**
	 * Get stored previous reservation group
	 */
	HotelReservationGroup loadPrevious(HotelReservationGroup hotelReservationGroup);
	
	/**
	 * Store the results of processed reservations
	 */
	void save(PreparedHotelReservationGroup hotelReservationGroup);
	
}
