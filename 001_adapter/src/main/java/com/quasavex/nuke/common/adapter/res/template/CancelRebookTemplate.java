/*
 * Template whose constructor installs a plain CancelRebookReservationPrepareService with no retry
 * wrapper. Calling setReservationPrepareService later replaces it, because the override only
 * assigns the field.
 */
package com.quasavex.nuke.common.adapter.res.template;

import com.quasavex.nuke.common.adapter.res.ReservationProcessTemplate;
import com.quasavex.nuke.common.adapter.res.template.prepare.CancelRebookReservationPrepareService;

public class CancelRebookTemplate extends BaseReservationProcessTemplate implements ReservationProcessTemplate {
	public CancelRebookTemplate() {
		setReservationPrepareService(new CancelRebookReservationPrepareService());
	}

	@Override
	public void setReservationPrepareService(ReservationPrepareService reservationPrepareService) {
		this.reservationPrepareService = reservationPrepareService;
	}

}
