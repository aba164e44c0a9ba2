/*
 * Template whose constructor installs a CancelRebookReservationPrepareService wrapped in
 * ReservationPrepareServiceRetriableWrapper, so every prepare step in process goes through that
 * wrapper. The setter override assigns the field just as the base setter does.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.template.prepare.CancelRebookReservationPrepareService;
import com.quasavex.nuke.common.adapter.res.template.prepare.ReservationPrepareServiceRetriableWrapper;

/**
 * Add retry function over CancelRebookTemplate
 * 
 */
public class CancelRebookRetriableTemplate extends BaseReservationProcessTemplate {
	public CancelRebookRetriableTemplate() {
		setReservationPrepareService(new ReservationPrepareServiceRetriableWrapper(
				new CancelRebookReservationPrepareService()));
	}

	@Override
	public void setReservationPrepareService(ReservationPrepareService reservationPrepareService) {
		this.reservationPrepareService = reservationPrepareService;
	}

}
