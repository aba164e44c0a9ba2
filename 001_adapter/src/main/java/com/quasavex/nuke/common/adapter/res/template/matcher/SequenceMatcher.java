/*
 * Matches stored reservations to incoming ones by position. Index i of the new list pairs with
 * index i of the old list as a modification, extra new entries become confirmations, and extra old
 * entries become cancellations. The result is a fresh group from the injected factory, keyed by
 * the first incoming reservation's id and marked Modified.
 */
package com.quasavex.nuke.common.adapter.res.template.matcher;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.template.ReservationMatcher;

import java.util.List;

public class SequenceMatcher implements ReservationMatcher{

	private PreparedHotelReservationGroupFactory preparedHotelReservationGroupFactory;
	
	@Override
	public PreparedHotelReservationGroup match(
			List<HotelReservation> previousReservations,
			List<HotelReservation> reservations) {
		// reservations must hold at least one entry, because get(0) throws
		// IndexOutOfBoundsException on an empty list. The factory must also be set before match is
		// called.
		HotelReservation hotelReservation=reservations.get(0);
		String key=hotelReservation.getDerbyReservationId();
		String type=hotelReservation.getType();
		String status="Modified";
		PreparedHotelReservationGroup preparedHotelReservationGroup=preparedHotelReservationGroupFactory.createPreparedHotelReservationGroup();
		preparedHotelReservationGroup.setKey(key);
		preparedHotelReservationGroup.setStatus(status);
		preparedHotelReservationGroup.setType(type);
		int modifySize=0;
		// Example: 2 previous and 3 current confirm current[2] with size 3 and index 3, then
		// modifySize 2 pairs (0,0) and (1,1).
		if(previousReservations.size()<reservations.size()){
			//split size increased, remaining reservation should be confirmed
			for(int i=previousReservations.size();i<reservations.size();i++){
				HotelReservation reservation=reservations.get(i);
				reservation.setSize(reservations.size());
				reservation.setIndex(i+1);
				preparedHotelReservationGroup.addConfirm(reservation);
			}
			modifySize=previousReservations.size();
		}else if(previousReservations.size()>reservations.size()){
			//split size reduced, cancel previous reservations [from:reservations size,to:previousReservations size] not contained in reservations
			for(int i=reservations.size();i<previousReservations.size();i++){
				HotelReservation reservation=previousReservations.get(i);
				preparedHotelReservationGroup.addCancel(reservation);
			}
			// Example: 3 previous and 1 current cancel previous[1] and previous[2], then pair only
			// (0,0).
			modifySize=reservations.size();
		}else{
			modifySize=reservations.size();
		}
		for(int i=0;i<modifySize;i++){
			HotelReservation reservation=reservations.get(i);
			HotelReservation existHotelReservation=previousReservations.get(i);
			preparedHotelReservationGroup.addModify(existHotelReservation, reservation);
		}
		return preparedHotelReservationGroup;
	}

	public void setPreparedHotelReservationGroupFactory(
			PreparedHotelReservationGroupFactory preparedHotelReservationGroupFactory) {
		this.preparedHotelReservationGroupFactory = preparedHotelReservationGroupFactory;
	}
}
