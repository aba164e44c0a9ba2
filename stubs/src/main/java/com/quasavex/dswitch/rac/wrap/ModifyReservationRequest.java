/* Stand-in for the DSwitch RAC library's ModifyReservationRequest, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.model.Reservation;

public class ModifyReservationRequest extends BaseRequest {

    private Reservation reservation;

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    @Override
    public ModifyReservationResponse createResponse() {
        return new ModifyReservationResponse();
    }
}
