/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RateUpdate;

public class UpdateRateRequest extends Request {

    private RateUpdate rateUpdate;

    public UpdateRateRequest(RateUpdate rateUpdate, Contract contract) {
        this.rateUpdate = rateUpdate;
        setContract(contract);
    }

    public RateUpdate getRateUpdate() {
        return rateUpdate;
    }

    @Override
    public String getHotelCode() {
        return null;
    }

    @Override
    public UpdateResponse createResponse() {
        return answer(new UpdateResponse());
    }
}
