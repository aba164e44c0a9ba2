package com.quasavex.nuke.common.adapter.res.generator;

/**
 * Derives the id of one part when a reservation is split into splitCount parts; sn numbers the
 * part.
 */
public interface SplitIdGenerator {
	
	/**
	 * 
	 * 
	 * @param reservationId
	 * @param splitCount
	 * @param sn sequence number
	 * @return
	 */
	public String generateSplitReservationId(String reservationId, int splitCount, int sn);

}
