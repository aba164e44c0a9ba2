/* Stand-in for the nuke ARI service API, written from its callers in nuke-common. */
package com.quasavex.nuke.ari;

import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

import java.util.List;

public interface RetrieveDailyUpdateService {

    List<ARIChange> getChanges(List<RetrieveChangeCriteria> criterias, Contract contract);

    DailyUpdate getDailyChange(RetrieveChangeCriteria criteria, Contract contract);
}
