package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;

import org.apache.commons.lang.ObjectUtils;

/**
 * The kinds of operation are the constants below; setOriginal and setTarget hand out a copy of the kind that carries
 * the reservations, so that each entry of a list, and each caller, keeps its own.
 */
public final class Operation {

	public static final Operation New = new Operation(ReservationState.Confirmed), Modify = new Operation(ReservationState.Modified), Cancel = new Operation(ReservationState.Cancelled), None = new Operation(null);

	private final ReservationState state;

	private ReservationDomain original;

	private ReservationDomain target;

	private Operation(ReservationState state) {
		this.state = state;
	}

	public ReservationState getState() {
		return state;
	}

	public ReservationDomain getOriginal() {
		return original;
	}

	public Operation setOriginal(ReservationDomain original) {
		Operation operation = new Operation(state);
		operation.original = original;
		operation.target = target;
		return operation;
	}

	public ReservationDomain getTarget() {
		return target;
	}

	public Operation setTarget(ReservationDomain target) {
		Operation operation = new Operation(state);
		operation.original = original;
		operation.target = target;
		return operation;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Operation && ObjectUtils.equals(state, ((Operation) obj).state);
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hashCode(state);
	}

}
