/*
 * Derives split ids by appending a separator and the sequence number to the reservation id, unless
 * there is only one split.
 */
package com.quasavex.nuke.common.adapter.res.generator;

public class SplitIdGeneratorSurfixImpl implements SplitIdGenerator {
	private static final String DEFAULT_SEPARATOR = "-";
	private String separator = DEFAULT_SEPARATOR;

	@Override
	public String generateSplitReservationId(String reservationId, int splitCount, int sn) {
		if (reservationId == null){
			throw new IllegalArgumentException("The argument 'reservationId' cannot be null");
		}
		// Only a count of exactly 1 returns the id unchanged; for id R123, count 3 and sn 2 the
		// result is R123-2.
		if (splitCount == 1){
			return reservationId;
		}
		
		return new StringBuilder(reservationId).append(separator).append(sn).toString();
	}
	
	/**
	 * Replaces the default "-"; a null separator would be appended as the text "null" by
	 * StringBuilder.
	 */
	public void setSeparator(String separator){
		this.separator = separator;
	}

}
