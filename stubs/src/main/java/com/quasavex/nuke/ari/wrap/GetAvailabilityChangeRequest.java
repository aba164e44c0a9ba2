/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

public class GetAvailabilityChangeRequest extends Request {

    private RetrieveChangeCriteria criteria;

    public GetAvailabilityChangeRequest(RetrieveChangeCriteria criteria) {
        this.criteria = criteria;
    }

    public RetrieveChangeCriteria getCriteria() {
        return criteria;
    }

    @Override
    public GetAvailabilityChangeResponse createResponse() {
        return answer(new GetAvailabilityChangeResponse());
    }
}
