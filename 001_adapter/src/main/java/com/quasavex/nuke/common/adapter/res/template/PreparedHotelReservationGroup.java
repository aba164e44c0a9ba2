/*
 * Holds a group's key, status and type, its ignore, confirm and cancel lists, its modify pairs,
 * and an add method for each. BaseReservationProcessTemplate reads the modify, cancel and confirm
 * lists, saves the whole object and returns getResult.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;

import java.util.List;

public interface PreparedHotelReservationGroup {
	String getKey();

	void setKey(String key);

	String getStatus();

	void setStatus(String status);

	String getType();

	void setType(String type);

	List<HotelReservation> getIgnorePreparedReservations();

	List<HotelReservation> getConfirmPreparedReservations();

	List<HotelReservation> getCancelPreparedReservations();

	List<ReservationPair> getModifyPreparedReservationPairs();

	void addIgnore(HotelReservation current);

	void addCancel(HotelReservation cancel);

	void addConfirm(HotelReservation confirm);

	void addModify(HotelReservation previous, HotelReservation current);

	HotelReservationGroup getResult();
}
