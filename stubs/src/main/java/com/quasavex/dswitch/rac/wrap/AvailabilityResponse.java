/* Stand-in for the DSwitch RAC library's AvailabilityResponse, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.model.Availability;

public class AvailabilityResponse extends BaseResponse {

    private Availability availability;

    public Availability getAvailability() {
        return availability;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }
}
