/*
 * Two-step modification contract: initialize prepares changes to an existing reservation, commit
 * applies them, and rollback takes one split ID after a failed commit.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;

public interface ModificationProcessor {

	ReservationConfirmation initialize(Reservation reservation, Contract contract);

	ReservationConfirmation commit(Reservation reservation, Contract contract);

	void rollback(String splitReservationId, Contract contract);

}
