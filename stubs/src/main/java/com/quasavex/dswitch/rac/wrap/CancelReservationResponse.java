/* Stand-in for the DSwitch RAC library's CancelReservationResponse, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.model.CancelConfirmation;

public class CancelReservationResponse extends BaseResponse {

    private CancelConfirmation cancelConfirmation;

    public CancelConfirmation getCancelConfirmation() {
        return cancelConfirmation;
    }

    public void setCancelConfirmation(CancelConfirmation cancelConfirmation) {
        this.cancelConfirmation = cancelConfirmation;
    }
}
