/*
 * Groups hotel reservations under one key, status, type and operation id, with a separate ignore
 * list for reservations set aside from the main list. ReservationProcessTemplate takes a whole
 * group and returns one.
 */
package com.quasavex.nuke.common.adapter.res;

import java.util.List;

/**
 * 
 * Group of the hotel reservation
 *
 */
public interface HotelReservationGroup {

	public String getKey();
	public void setKey(String key);	
	
	public String getStatus();
	public void setStatus(String status);
	
	public String getType();
	public void setType(String type);
	
	public List<HotelReservation> getReservations();
	public void setReservations(List<HotelReservation> reservations);
	
	public List<HotelReservation> getIgnoreReservations();
	public void setIgnoreReservations(List<HotelReservation> ignoreReservations); 
	
	public String getOperationId();
	public void setOperationId(String operationId);
}
