/*
 * Pairs a stored split reservation with the one that replaces it. prepare moves identifiers from
 * the previous reservation onto the current one and then calls the current reservation's own
 * prepare. Equality and hashing cover both members and accept null for either.
 */
package com.quasavex.nuke.common.adapter.res.template.model;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.ReservationPair;

/**
 * A stored split reservation and the split that modifies it.
 */
public class BaseReservationPair implements ReservationPair {

	/**
	 * The references are final, but the reservations behind them are mutable, and prepare changes
	 * current.
	 */
	private final HotelReservation previous;

	private final HotelReservation current;

	public BaseReservationPair(HotelReservation previous, HotelReservation current) {
		this.previous = previous;
		this.current = current;
	}

	@Override
	public HotelReservation getPrevious() {
		return previous;
	}

	@Override
	public HotelReservation getCurrent() {
		return current;
	}

	/**
	 * The current split takes over the ids of the previous one, so that the modify reaches the booked split.
	 */
	@Override
	public void prepare() {
		// The split ids are always overwritten from previous. A null previous or current throws
		// NullPointerException here.
		current.setSplitDerbyReservationId(previous.getSplitDerbyReservationId());
		current.setSplitChannelReservationId(previous.getSplitChannelReservationId());
		// The supplier id is copied only when current has none, so a supplier id already on
		// current takes precedence.
		if (current.getSupplierReservationId() == null) {
			current.setSupplierReservationId(previous.getSupplierReservationId());
		}
		// Runs after the ids are copied, so current.prepare already sees the inherited ids.
		current.prepare();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((current == null) ? 0 : current.hashCode());
		result = prime * result + ((previous == null) ? 0 : previous.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		BaseReservationPair other = (BaseReservationPair) obj;
		// Null-safe comparison of both members, consistent with hashCode counting null as 0.
		return (previous == null ? other.previous == null : previous.equals(other.previous))
				&& (current == null ? other.current == null : current.equals(other.current));
	}

	@Override
	public String toString() {
		return "BaseReservationPair [previous=" + previous + ", current=" + current + "]";
	}

}
