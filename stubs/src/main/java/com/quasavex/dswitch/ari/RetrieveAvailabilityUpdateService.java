/* Stand-in for the DSwitch ARI service API, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari;

import com.quasavex.dswitch.ari.model.ARIChange;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;

import java.util.List;

public interface RetrieveAvailabilityUpdateService {

    List<ARIChange> getChanges(List<RetrieveChangeCriteria> criterias, Contract contract);

    AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria criteria, Contract contract);
}
