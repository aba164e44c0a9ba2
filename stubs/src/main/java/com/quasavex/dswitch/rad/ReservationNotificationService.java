/* Stand-in for the DSwitch RAD library's ReservationNotificationService, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad;

import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;

public interface ReservationNotificationService {

    ReservationNotificationConfirmation sendReservation(Reservation reservation, Contract contract);
}
