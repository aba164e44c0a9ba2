/*
 * Combines the replies for each split room into a single RAD reply.
 */
package com.quasavex.nuke.common.adapter.res.processer.rad;

import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;

import java.util.List;

public interface RADResponseMergeService {

	ReservationNotificationConfirmation merge(List<ReservationNotificationConfirmation> reservationConfirmations);

}
