/*
 * Converts between HotelReservation and the RAD model: three methods build the outgoing
 * reservation, the contract and a reply, and putConfirmation stores a received reply on the
 * HotelReservation so that a reply can later be rebuilt from it.
 */
package com.quasavex.nuke.common.adapter.res.processer.rad;

import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;

public interface RADReservationConverter {

	ReservationNotificationConfirmation toReservationNotificationConfirmation(HotelReservation hotelReservation);

	Reservation toReservation(HotelReservation hotelReservation);

	Contract toContract(HotelReservation hotelReservation);

	/**
	 * 返回数据放入到内存hotelReservation里面
	 * @param hotelReservation
	 * @param reservationNotificationConfirmation
	 */
	void putConfirmation(HotelReservation hotelReservation, ReservationNotificationConfirmation reservationNotificationConfirmation);

}
