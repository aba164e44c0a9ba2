/* Stand-in for the nuke ARI SOAP messages, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.wrap;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

import java.util.List;

public class GetChangeRequest extends Request {

    private List<RetrieveChangeCriteria> criterias;

    public GetChangeRequest(List<RetrieveChangeCriteria> criterias) {
        this.criterias = criterias;
    }

    public List<RetrieveChangeCriteria> getCriterias() {
        return criterias;
    }

    @Override
    public GetChangeResponse createResponse() {
        return answer(new GetChangeResponse());
    }
}
