/*
 * Names the change to apply to a reservation: New, Modify and Cancel each map to the
 * ReservationState they lead to, and None maps to no state. Each constant also carries an original
 * and a target domain object, set through chained setters that return the constant itself.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;

public enum Operation {

	New(ReservationState.Confirmed), Modify(ReservationState.Modified), Cancel(ReservationState.Cancelled), None(null);

	private final ReservationState state;

	/**
	 * Each enum constant is a single instance, so original and target are shared by every holder
	 * of that constant until they are set again.
	 */
	private ReservationDomain original;

	private ReservationDomain target;

	Operation(ReservationState state) {
		this.state = state;
	}

	public ReservationState getState() {
		return state;
	}

	public ReservationDomain getOriginal() {
		return original;
	}

	public Operation setOriginal(ReservationDomain original) {
		this.original = original;
		return this;
	}

	public ReservationDomain getTarget() {
		return target;
	}

	public Operation setTarget(ReservationDomain target) {
		this.target = target;
		return this;
	}

}
