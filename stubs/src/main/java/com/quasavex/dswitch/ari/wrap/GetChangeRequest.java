/* Stand-in for the DSwitch ARI SOAP messages, written from their callers in nuke-common. */
package com.quasavex.dswitch.ari.wrap;

import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;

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
    public String getHotelCode() {
        return null;
    }

    @Override
    public GetChangeResponse createResponse() {
        return answer(new GetChangeResponse());
    }
}
