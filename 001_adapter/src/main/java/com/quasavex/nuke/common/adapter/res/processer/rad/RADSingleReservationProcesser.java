/*
 * Sends each split HotelReservation to the RAD notification service. Confirm, cancel and modify
 * all call doProcess, so which operation is sent depends only on the status the converter writes
 * into the request. doProcess builds the request and contract through radReservationConverter,
 * calls sendReservation, then stores the reply on the same HotelReservation through
 * putConfirmation. Both collaborators must be set before the first call.
 */
package com.quasavex.nuke.common.adapter.res.processer.rad;

import com.quasavex.dswitch.rad.ReservationNotificationService;
import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.SingleReservationProcesser;
import com.quasavex.nuke.common.adapter.res.processer.BaseSingleReservationProcesser;

public class RADSingleReservationProcesser extends BaseSingleReservationProcesser implements SingleReservationProcesser {

	private ReservationNotificationService reservationNotificationService;

	protected RADReservationConverter radReservationConverter;

	@Override
	protected void doConfirm(HotelReservation hotelReservation) {
		this.doProcess(hotelReservation);
	}

	@Override
	protected void doCancel(HotelReservation hotelReservation) {
		this.doProcess(hotelReservation);
	}

	@Override
	protected void doModify(HotelReservation hotelReservation) {
		this.doProcess(hotelReservation);
	}

	/**
	 * The order of steps matters: the request is built before sending, and putConfirmation runs
	 * after it so the reply is stored on the same hotelReservation that was sent.
	 */
	public void doProcess(HotelReservation hotelReservation) {
		Reservation reservation = this.radReservationConverter.toReservation(hotelReservation);
		Contract contract = this.radReservationConverter.toContract(hotelReservation);
		ReservationNotificationConfirmation reservationNotificationConfirmation = this.reservationNotificationService.sendReservation(reservation, contract);
		this.radReservationConverter.putConfirmation(hotelReservation, reservationNotificationConfirmation);
	}

	public void setReservationNotificationService(ReservationNotificationService reservationNotificationService) {
		this.reservationNotificationService = reservationNotificationService;
	}

	public void setRadReservationConverter(RADReservationConverter radReservationConverter) {
		this.radReservationConverter = radReservationConverter;
	}

}
