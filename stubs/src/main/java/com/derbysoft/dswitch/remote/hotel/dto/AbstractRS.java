/* Stand-in for the DerbySoft DSwitch Storage API's AbstractRS, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.common.ErrorDTO;

public abstract class AbstractRS {

    private ErrorDTO error;

    public ErrorDTO getError() {
        return error;
    }

    public void setError(ErrorDTO error) {
        this.error = error;
    }
}
