/*
 * Wraps a daily update retrieval service. getChanges is passed straight through. getDailyChange
 * merges the single daily updates of the delegate's result with CategoryUpdates.merge and returns
 * that same object.
 */
package com.quasavex.nuke.common.adapter.ari.wrapper;

import com.quasavex.nuke.ari.RetrieveDailyUpdateService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.CategoryUpdates;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

import java.util.List;

public class RetrieveDailyUpdateServiceMergeWrapper implements RetrieveDailyUpdateService {
    private RetrieveDailyUpdateService retrieveDailyUpdateService;

    public RetrieveDailyUpdateServiceMergeWrapper(RetrieveDailyUpdateService retrieveDailyUpdateService) {
        this.retrieveDailyUpdateService = retrieveDailyUpdateService;
    }

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterion, Contract contract) {
        return this.retrieveDailyUpdateService.getChanges(retrieveChangeCriterion, contract);
    }

    @Override
    public DailyUpdate getDailyChange(RetrieveChangeCriteria criteria, Contract contract) {
        DailyUpdate dailyUpdate = this.retrieveDailyUpdateService.getDailyChange(criteria, contract);
        // The delegate must return a non-null update. A null single daily update list is left as
        // null, while an empty list is still passed to merge.
        if (dailyUpdate.getSingleDailyUpdates() != null) {
            dailyUpdate.setSingleDailyUpdates(CategoryUpdates.merge(dailyUpdate.getSingleDailyUpdates()));
        }
        return dailyUpdate;

    }

    public void setRetrieveDailyUpdateService(RetrieveDailyUpdateService retrieveDailyUpdateService) {
        this.retrieveDailyUpdateService = retrieveDailyUpdateService;
    }


}
