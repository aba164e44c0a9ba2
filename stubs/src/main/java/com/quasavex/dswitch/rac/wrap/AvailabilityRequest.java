/* Stand-in for the DSwitch RAC library's AvailabilityRequest, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.wrap;

import com.quasavex.dswitch.rac.model.AvailabilityCriteria;

public class AvailabilityRequest extends BaseRequest {

    private AvailabilityCriteria availabilityCriteria;

    public AvailabilityCriteria getAvailabilityCriteria() {
        return availabilityCriteria;
    }

    public void setAvailabilityCriteria(AvailabilityCriteria availabilityCriteria) {
        this.availabilityCriteria = availabilityCriteria;
    }

    @Override
    public AvailabilityResponse createResponse() {
        return new AvailabilityResponse();
    }
}
