/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;

public class GetAvailabilityChangeResponse extends Response {

    private AvailabilityUpdate availabilityUpdate;

    public AvailabilityUpdate getAvailabilityUpdate() {
        return availabilityUpdate;
    }

    public void setAvailabilityUpdate(AvailabilityUpdate availabilityUpdate) {
        this.availabilityUpdate = availabilityUpdate;
    }
}
