/*
 * Builds split ids from the first prefixLength characters of the reservation id followed by a
 * fresh upper-case UUID. Split count and sequence number are ignored, so each call returns a
 * different id.
 */
package com.quasavex.nuke.common.adapter.res.generator;

import java.util.UUID;

public class SplitIdGeneratorUUIDImpl implements SplitIdGenerator {
	private int prefixLength = 8; //default

	@Override
	public String generateSplitReservationId(String reservationId, int splitCount, int sn) {
		if (reservationId == null){
			throw new IllegalArgumentException("The argument 'reservationId' cannot be null");
		}
		
		String prefix = getPrefix(reservationId);
		
		return prefix + UUID.randomUUID().toString().toUpperCase();
	}
	
	private String getPrefix(String reservationId){
		// The prefix is dropped when prefixLength is zero, negative or longer than the id; with
		// the default 8, id ABCDEFGHIJ gives ABCDEFGH plus a UUID, while a five-character id gives
		// only the UUID.
		if (prefixLength > 0 && prefixLength <= reservationId.length()){
			return reservationId.substring(0, prefixLength);
		} else {
			return "";
		}
	}
	
	public void setPrefixLength(int prefixLength){
		this.prefixLength = prefixLength; 
	}

}
