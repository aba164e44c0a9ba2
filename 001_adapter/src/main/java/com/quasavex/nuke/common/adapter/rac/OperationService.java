/*
 * Contract that derives the Operations to apply from a list of original domain reservations and a
 * list of incoming Reservations.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;

import java.util.List;

public interface OperationService<T extends ReservationDomain> {
    List<Operation> operations(List<T> originals, List<Reservation> raccReservations);
}
