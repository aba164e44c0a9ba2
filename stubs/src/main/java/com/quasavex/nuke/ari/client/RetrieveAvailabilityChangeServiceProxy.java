/* Stand-in for the nuke ARI client proxies, written from their callers in nuke-common. */
package com.quasavex.nuke.ari.client;

import com.quasavex.nuke.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.wrap.GetAvailabilityChangeRequest;
import com.quasavex.nuke.ari.wrap.GetAvailabilityChangeResponse;
import com.quasavex.nuke.ari.wrap.GetChangeRequest;
import com.quasavex.nuke.ari.wrap.GetChangeResponse;

import java.util.List;

public class RetrieveAvailabilityChangeServiceProxy extends AbstractServiceProxy implements RetrieveAvailabilityUpdateService {

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> criterias, Contract contract) {
        return ((GetChangeResponse) send(new GetChangeRequest(criterias), contract)).getChanges();
    }

    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria criteria, Contract contract) {
        return ((GetAvailabilityChangeResponse) send(new GetAvailabilityChangeRequest(criteria), contract)).getAvailabilityUpdate();
    }
}
