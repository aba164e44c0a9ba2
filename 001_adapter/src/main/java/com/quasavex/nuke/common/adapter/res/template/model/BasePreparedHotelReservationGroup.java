/*
 * Collects the outcome of preparing one reservation group in four buckets (confirmations,
 * cancellations, modification pairs and ignored reservations), together with key, status and type.
 * Matchers and prepare services fill the buckets through the add methods, and addConfirm and
 * addCancel stamp Confirmed or Cancelled onto the reservation itself. getResult then flattens the
 * buckets into a HotelReservationGroup. Pairs and the result group are built through two swappable
 * factories that default to the Base implementations.
 */
package com.quasavex.nuke.common.adapter.res.template.model;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.ReservationPair;
import com.quasavex.nuke.common.adapter.res.template.ReservationPairFactory;
import com.google.common.collect.Lists;

import java.util.List;

public class BasePreparedHotelReservationGroup implements PreparedHotelReservationGroup {

	private String key;
	private String status;
	private String type;
	
	/**
	 * The constructor creates the four bucket lists empty, and the getters hand out these same
	 * list objects, so a caller that adds to a returned list changes this group.
	 */
	private List<HotelReservation> ignorePreparedReservations;
	private List<HotelReservation> confirmPreparedReservations;
	private List<HotelReservation> cancelPreparedReservations;
	private List<ReservationPair> modifyPreparedReservationPairs;
	
	/**
	 * Both factories default to the Base implementations. Replacing one through its setter only
	 * affects addModify or getResult calls made after that.
	 */
	private ReservationPairFactory reservationPairFactory;
	private HotelReservationGroupFactory hotelReservationGroupFactory;
	
	public BasePreparedHotelReservationGroup(){
		ignorePreparedReservations=Lists.newArrayList();
		confirmPreparedReservations=Lists.newArrayList();
		cancelPreparedReservations=Lists.newArrayList();
		modifyPreparedReservationPairs=Lists.newArrayList();
		reservationPairFactory=new BaseReservationPairFactory();
		hotelReservationGroupFactory=new BaseHotelReservationGroupFactory();
	}
	
	@Override
	public void setKey(String key) {
		this.key=key;
	}

	@Override
	public String getKey() {
		return key;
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
	public List<HotelReservation> getConfirmPreparedReservations() {
		return confirmPreparedReservations;
	}

	@Override
	public List<HotelReservation> getCancelPreparedReservations() {
		return cancelPreparedReservations;
	}

	@Override
	public List<ReservationPair> getModifyPreparedReservationPairs() {
		return modifyPreparedReservationPairs;
	}

	@Override
	public List<HotelReservation> getIgnorePreparedReservations() {
		return ignorePreparedReservations;
	}

	@Override
	public void addConfirm(HotelReservation reservation) {
		// Changes the status on the passed reservation object, so every holder of that object sees
		// the change, including any other group it sits in.
		reservation.setStatus("Confirmed");
		confirmPreparedReservations.add(reservation);
	}

	@Override
	public void addModify(HotelReservation previousReservation,
			HotelReservation currentReservation) {
		// Wraps previous and current in a pair from reservationPairFactory. Neither reservation's
		// status is changed here.
		modifyPreparedReservationPairs.add(reservationPairFactory.createReservationPair(previousReservation, currentReservation));
	}

	@Override
	public void addCancel(HotelReservation reservation) {
		reservation.setStatus("Cancelled");
		cancelPreparedReservations.add(reservation);
	}

	@Override
	public void addIgnore(HotelReservation reservation) {
		// Unlike addConfirm and addCancel, this leaves the reservation's status as it is.
		ignorePreparedReservations.add(reservation);
	}

	@Override
	public HotelReservationGroup getResult() {
		// The result list holds all confirmations, then all cancellations, then the current side
		// of each modification pair. The previous side of a pair is left out. Example: 1 confirm,
		// 2 cancels and 1 pair give a list of 4 with the pair's current reservation last.
		List<HotelReservation> hotelReservations=Lists.newArrayList();
		hotelReservations.addAll(confirmPreparedReservations);
		hotelReservations.addAll(cancelPreparedReservations);
		for(ReservationPair modifyPreparedReservationPair:modifyPreparedReservationPairs){
			hotelReservations.add(modifyPreparedReservationPair.getCurrent());
		}
		HotelReservationGroup hotelReservationGroup=hotelReservationGroupFactory.createHotelReservationGroup();
		hotelReservationGroup.setKey(key);
		hotelReservationGroup.setStatus(status);
		hotelReservationGroup.setType(type);
		hotelReservationGroup.setReservations(hotelReservations);
		// Ignored reservations stay outside the main list, and the group receives this bucket's
		// list object itself.
		hotelReservationGroup.setIgnoreReservations(ignorePreparedReservations);
		return hotelReservationGroup;
	}

	public void setReservationPairFactory(ReservationPairFactory reservationPairFactory) {
		this.reservationPairFactory = reservationPairFactory;
	}

	public void setHotelReservationGroupFactory(HotelReservationGroupFactory hotelReservationGroupFactory) {
		this.hotelReservationGroupFactory = hotelReservationGroupFactory;
	}

	@Override
	public int hashCode() {
		// Combines key, status and the four bucket lists. Type and the two factories are not
		// hashed, which matches the fields that equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cancelPreparedReservations == null) ? 0 : cancelPreparedReservations.hashCode());
		result = prime * result + ((confirmPreparedReservations == null) ? 0 : confirmPreparedReservations.hashCode());
		result = prime * result + ((ignorePreparedReservations == null) ? 0 : ignorePreparedReservations.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((modifyPreparedReservationPairs == null) ? 0 : modifyPreparedReservationPairs.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two groups are equal only if they have the same runtime class and equal key, status and
		// bucket lists. Lists compare element by element, in order.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasePreparedHotelReservationGroup other = (BasePreparedHotelReservationGroup) obj;
		if (cancelPreparedReservations == null) {
			if (other.cancelPreparedReservations != null)
				return false;
		} else if (!cancelPreparedReservations.equals(other.cancelPreparedReservations))
			return false;
		if (confirmPreparedReservations == null) {
			if (other.confirmPreparedReservations != null)
				return false;
		} else if (!confirmPreparedReservations.equals(other.confirmPreparedReservations))
			return false;
		if (ignorePreparedReservations == null) {
			if (other.ignorePreparedReservations != null)
				return false;
		} else if (!ignorePreparedReservations.equals(other.ignorePreparedReservations))
			return false;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (modifyPreparedReservationPairs == null) {
			if (other.modifyPreparedReservationPairs != null)
				return false;
		} else if (!modifyPreparedReservationPairs.equals(other.modifyPreparedReservationPairs))
			return false;
		if (status == null) {
			if (other.status != null)
				return false;
		} else if (!status.equals(other.status))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BasePreparedHotelReservationGroup [key=" + key + ", status=" + status + ", ignorePreparedReservations=" + ignorePreparedReservations + ", confirmPreparedReservations=" + confirmPreparedReservations + ", cancelPreparedReservations=" + cancelPreparedReservations + ", modifyPreparedReservationPairs=" + modifyPreparedReservationPairs + "]";
	}
	
}
