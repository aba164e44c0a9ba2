/*
 * Wraps a RAC reservation service: book and modify romanize the reservation in place, then
 * delegate with the same arguments, while cancel is delegated untouched because it carries only an
 * id and a contract.
 */
package com.quasavex.nuke.common.adapter.res.romanization;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.res.romanization.service.RomanizationService;

import org.springframework.beans.factory.annotation.Required;

/**
 * RAC Romanization Service Adapter
 * 
 */
public class RomanizationReservationServiceAdapter implements ReservationService {

	private RomanizationService romanizationService;
	private ReservationService reservationService;

	@Override
	public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType actionType) {
		// Romanization mutates the reservation object itself, so the wrapped service receives the
		// altered fields.
		romanizationService.romanizIfNecessary(reservation);
		return reservationService.bookReservation(reservation, contract, actionType);
	}

	@Override
	public CancelConfirmation cancelReservation(String dswitchReservationId, Contract contract) {
		// Nothing is romanized on cancel; only the reservation id string reaches the wrapped
		// service.
		return reservationService.cancelReservation(dswitchReservationId, contract);
	}

	@Override
	public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
		romanizationService.romanizIfNecessary(reservation);
		return reservationService.modifyReservation(reservation, contract);
	}

	@Required
	public void setRomanizationService(RomanizationService romanizationService) {
		this.romanizationService = romanizationService;
	}

	@Required
	public void setReservationService(ReservationService reservationService) {
		this.reservationService = reservationService;
	}
}
