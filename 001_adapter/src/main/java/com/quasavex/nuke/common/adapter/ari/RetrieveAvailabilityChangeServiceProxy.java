/*
 * Reads availability changes from the remote service. Each method wraps the caller's criteria in a
 * request, attaches the contract and sends it through invoke from AbstractUpdateServiceProxy, then
 * unwraps the typed reply. The cast on each reply assumes the service answers each request type
 * with its matching response type; any other type raises ClassCastException.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.dswitch.ari.model.ARIChange;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;
import com.quasavex.dswitch.ari.utils.ARIPreconditions;
import com.quasavex.dswitch.ari.wrap.GetAvailabilityChangeRequest;
import com.quasavex.dswitch.ari.wrap.GetAvailabilityChangeResponse;
import com.quasavex.dswitch.ari.wrap.GetChangeRequest;
import com.quasavex.dswitch.ari.wrap.GetChangeResponse;
import com.quasavex.dswitch.common.webservice.client.http.URLWrapper;

import java.util.List;

@Deprecated
public class RetrieveAvailabilityChangeServiceProxy extends AbstractUpdateServiceProxy implements RetrieveAvailabilityUpdateService {

    public RetrieveAvailabilityChangeServiceProxy() {
        super();
    }

    /**
     * Copies the URL string and alias from the dswitch URLWrapper into the nuke URLWrapper that
     * the base class stores.
     */
    public RetrieveAvailabilityChangeServiceProxy(URLWrapper urlWrapper) {
        super(new com.quasavex.nuke.common.ws.client.http.URLWrapper(urlWrapper.getUrlString(), urlWrapper.getAlias()));
    }

    public RetrieveAvailabilityChangeServiceProxy(com.quasavex.nuke.common.ws.client.http.URLWrapper urlWrapper) {
        super(urlWrapper);
    }

    /**
     * The contract is required because doInvoke reads its channel and supplier codes for the
     * request headers.
     */
    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria criteria, Contract contract) {
        ARIPreconditions.checkNotNull(criteria, "criteria");
        ARIPreconditions.checkNotNull(contract, "contract");

        // The contract is attached after construction, because invoke reads it back through
        // getContract to build headers.
        GetAvailabilityChangeRequest request = new GetAvailabilityChangeRequest(criteria);
        request.setContract(contract);
        GetAvailabilityChangeResponse response = (GetAvailabilityChangeResponse)invoke(request);
        return response.getAvailabilityUpdate();

    }

    /**
     * Sends all the criteria in one GetChangeRequest, so a single round trip answers them
     * together, and returns the list held by the reply as it comes back.
     */
    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterion, Contract contract) {

        ARIPreconditions.checkNotNull(contract, "contract");
        ARIPreconditions.checkNotNull(contract, "retrieveChangeCriterion");

        GetChangeRequest request = new GetChangeRequest(retrieveChangeCriterion);
        request.setContract(contract);
        GetChangeResponse response = (GetChangeResponse)invoke(request);
        return response.getChanges();
    }
}
