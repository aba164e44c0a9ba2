/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

public class GetDailyChangeRequest extends Request {

    private RetrieveChangeCriteria criteria;

    public GetDailyChangeRequest(RetrieveChangeCriteria criteria) {
        this.criteria = criteria;
    }

    public RetrieveChangeCriteria getCriteria() {
        return criteria;
    }

    @Override
    public GetDailyChangeResponse createResponse() {
        return answer(new GetDailyChangeResponse());
    }
}
