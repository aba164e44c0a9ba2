/*
 * Wraps another RAD notification service: a reservation whose status is not exactly "cancelled" is
 * romanized in place first, then the same reservation and contract are passed on and the wrapped
 * result returned.
 */
package com.quasavex.nuke.common.adapter.res.romanization;

import com.quasavex.dswitch.rad.ReservationNotificationService;
import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.nuke.common.adapter.res.romanization.service.RomanizationService;

import org.springframework.beans.factory.annotation.Required;

/**
 * RAD Romanization Service Adapter
 * 
 */
public class RomanizationReservationNotifyServiceAdapter implements ReservationNotificationService {

	private RomanizationService romanizationService;
	private ReservationNotificationService reservationNotificationService;

	@Override
	public ReservationNotificationConfirmation sendReservation(Reservation reservation, Contract contract) {
		try {
			// The check is exact and case-sensitive; a status such as "Cancelled" still goes
			// through romanization.
			if (!"cancelled".equals(reservation.getStatus())) {
				romanizationService.romanizIfNecessary(reservation);
			}

			return reservationNotificationService.sendReservation(reservation, contract);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	@Required
	public void setRomanizationService(RomanizationService romanizationService) {
		this.romanizationService = romanizationService;
	}

	@Required
	public void setReservationNotificationService(ReservationNotificationService reservationNotificationService) {
		this.reservationNotificationService = reservationNotificationService;
	}
}
