/* Stand-in for the DSwitch RAC library's BookReservationRequest, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.model.Reservation;

public class BookReservationRequest extends BaseRequest {

    private Reservation reservation;
    private ActionType action;

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public ActionType getAction() {
        return action;
    }

    public void setAction(ActionType action) {
        this.action = action;
    }

    @Override
    public BookReservationResponse createResponse() {
        return new BookReservationResponse();
    }
}
