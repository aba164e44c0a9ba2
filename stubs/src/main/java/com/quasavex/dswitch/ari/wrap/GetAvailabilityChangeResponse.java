/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.AvailabilityUpdate;

public class GetAvailabilityChangeResponse extends Response {

    private AvailabilityUpdate availabilityUpdate;

    public AvailabilityUpdate getAvailabilityUpdate() {
        return availabilityUpdate;
    }

    public void setAvailabilityUpdate(AvailabilityUpdate availabilityUpdate) {
        this.availabilityUpdate = availabilityUpdate;
    }
}
