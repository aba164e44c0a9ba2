/* Stand-in for the DSwitch RAD library's SendReservationResponse, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.wrap;

import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;

public class SendReservationResponse extends BaseResponse {

    private ReservationNotificationConfirmation reservationNotificationConfirmation;

    public ReservationNotificationConfirmation getReservationNotificationConfirmation() {
        return reservationNotificationConfirmation;
    }

    public void setReservationNotificationConfirmation(ReservationNotificationConfirmation reservationNotificationConfirmation) {
        this.reservationNotificationConfirmation = reservationNotificationConfirmation;
    }
}
