/*
 * Mutable holder implementing HotelReservationGroup. It carries a key, status, type and operation
 * id together with two lists of HotelReservation, the reservations and the ignoreReservations.
 * Each accessor reads or writes its field directly, with no checks or copies.
 */
package com.quasavex.nuke.common.adapter.res.model;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;

import java.util.List;

public class BaseHotelReservationGroup implements HotelReservationGroup {

	private String key;
	private String status;
	private String type;
	/**
	 * The setters store the caller's list objects by reference, so later changes to those lists
	 * show up here, and the getters hand the same lists back.
	 */
	private List<HotelReservation> reservations;
	private List<HotelReservation> ignoreReservations;
	private String operationId;

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public List<HotelReservation> getReservations() {
		return reservations;
	}

	@Override
	public void setReservations(List<HotelReservation> reservations) {
		this.reservations = reservations;
	}

	@Override
	public List<HotelReservation> getIgnoreReservations() {
		return ignoreReservations;
	}

	@Override
	public void setIgnoreReservations(List<HotelReservation> ignoreReservations) {
		this.ignoreReservations = ignoreReservations;
	}

	@Override
	public String getOperationId() {
		return operationId;
	}

	@Override
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	@Override
	public String toString() {
		// Prints both lists through their own toString, so the output grows with the number of
		// reservations and depends on HotelReservation.toString.
		return "BaseHotelReservationGroup [key=" + key + ", status=" + status + ", type=" + type + ", operationId=" + operationId
				+ ", reservations=" + reservations + ", ignoreReservations=" + ignoreReservations + "]";
	}

}
