/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;

public class UpdateAvailabilityRequest extends Request {

    private AvailabilityUpdate availabilityUpdate;

    public UpdateAvailabilityRequest(AvailabilityUpdate availabilityUpdate, Contract contract) {
        this.availabilityUpdate = availabilityUpdate;
        setContract(contract);
    }

    public AvailabilityUpdate getAvailabilityUpdate() {
        return availabilityUpdate;
    }

    @Override
    public String getHotelCode() {
        return availabilityUpdate == null ? null : availabilityUpdate.getHotelCode();
    }

    @Override
    public UpdateResponse createResponse() {
        return answer(new UpdateResponse());
    }
}
