/* Stand-in for the nuke ARI service API, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.ServiceContext;

import java.util.List;

public interface ContextAwareRetrieveAvailabilityUpdateService {

    List<ARIChange> getChanges(List<RetrieveChangeCriteria> criterias, Contract contract, ServiceContext serviceContext);

    AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria criteria, Contract contract, ServiceContext serviceContext);
}
