/*
 * Cancels a whole reservation or one split of it, each call returning a cancellation confirmation.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;

public interface CancellationProcessor {

	CancelConfirmation cancel(String reservationId, Contract contract);

	CancelConfirmation cancelSplitReservation(String splitReservationId, Contract contract);

}
