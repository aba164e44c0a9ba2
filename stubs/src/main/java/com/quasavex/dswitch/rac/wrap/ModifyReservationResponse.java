/* Stand-in for the DSwitch RAC library's ModifyReservationResponse, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.model.ReservationConfirmation;

public class ModifyReservationResponse extends BaseResponse {

    private ReservationConfirmation reservationConfirmation;

    public ReservationConfirmation getReservationConfirmation() {
        return reservationConfirmation;
    }

    public void setReservationConfirmation(ReservationConfirmation reservationConfirmation) {
        this.reservationConfirmation = reservationConfirmation;
    }
}
