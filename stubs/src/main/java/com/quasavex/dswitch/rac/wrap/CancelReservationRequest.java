/* Stand-in for the DSwitch RAC library's CancelReservationRequest, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

public class CancelReservationRequest extends BaseRequest {

    private String reservationId;

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    @Override
    public CancelReservationResponse createResponse() {
        return new CancelReservationResponse();
    }
}
