/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;

public class GetAvailabilityChangeRequest extends Request {

    private RetrieveChangeCriteria criteria;

    public GetAvailabilityChangeRequest(RetrieveChangeCriteria criteria) {
        this.criteria = criteria;
    }

    public RetrieveChangeCriteria getCriteria() {
        return criteria;
    }

    @Override
    public String getHotelCode() {
        return criteria == null ? null : criteria.getHotelCode();
    }

    @Override
    public GetAvailabilityChangeResponse createResponse() {
        return answer(new GetAvailabilityChangeResponse());
    }
}
