/*
 * Works like the retriable modify template but without the retry wrapper. setReservationMatcher
 * creates a new ModifyReservationPrepareService with the given matcher and installs it directly.
 * Until then the service field stays null unless it is set directly.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.ReservationProcessTemplate;
import com.quasavex.nuke.common.adapter.res.template.prepare.ModifyReservationPrepareService;

public class ModifyTemplate extends BaseReservationProcessTemplate implements ReservationProcessTemplate {
	public void setReservationMatcher(ReservationMatcher reservationMatcher) {
		ModifyReservationPrepareService modifyReservationPrepareService = new ModifyReservationPrepareService();
		modifyReservationPrepareService.setReservationMatcher(reservationMatcher);

		setReservationPrepareService(modifyReservationPrepareService);
	}

	@Override
	public void setReservationPrepareService(ReservationPrepareService reservationPrepareService) {
		this.reservationPrepareService = reservationPrepareService;
	}

}
