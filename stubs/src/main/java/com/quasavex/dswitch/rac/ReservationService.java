/* Stand-in for the DSwitch RAC library's ReservationService, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac;

import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;

public interface ReservationService {

    ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType action);

    ReservationConfirmation modifyReservation(Reservation reservation, Contract contract);

    CancelConfirmation cancelReservation(String reservationId, Contract contract);
}
