/*
 * Template whose prepare service is built only when setReservationMatcher is called. A new
 * ModifyReservationPrepareService receives the matcher and is wrapped in
 * ReservationPrepareServiceRetriableWrapper. Until then the service field stays null unless it is
 * set directly, and each later matcher call replaces the service.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.template.prepare.ModifyReservationPrepareService;
import com.quasavex.nuke.common.adapter.res.template.prepare.ReservationPrepareServiceRetriableWrapper;

/**
 * Add retry function over ModifyTemplate
 * 
 */
public class ModifyRetriableTemplate extends BaseReservationProcessTemplate {
	public void setReservationMatcher(ReservationMatcher reservationMatcher) {
		ModifyReservationPrepareService modifyReservationPrepareService = new ModifyReservationPrepareService();
		modifyReservationPrepareService.setReservationMatcher(reservationMatcher);

		setReservationPrepareService(new ReservationPrepareServiceRetriableWrapper(modifyReservationPrepareService));
	}

	@Override
	public void setReservationPrepareService(ReservationPrepareService reservationPrepareService) {
		this.reservationPrepareService = reservationPrepareService;
	}

}
