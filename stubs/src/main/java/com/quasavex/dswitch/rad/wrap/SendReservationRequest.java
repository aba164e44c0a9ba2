/* Stand-in for the DSwitch RAD library's SendReservationRequest, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.wrap;

import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;

public class SendReservationRequest extends BaseRequest {

    private Reservation reservation;
    private Contract contract;

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }
}
