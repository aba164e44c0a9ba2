/*
 * Adapts a RetrieveDailyUpdateService to the context-aware interface by passing each call's
 * criteria and contract straight to the wrapped service. The ServiceContext parameter is ignored
 * by both methods, so results and exceptions are exactly those of the delegate.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.nuke.ari.ContextAwareRetrieveDailyUpdateService;
import com.quasavex.nuke.ari.RetrieveDailyUpdateService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.ServiceContext;

import java.util.List;

public class ContextAwareRetrieveDailyUpdateServiceWrapper implements ContextAwareRetrieveDailyUpdateService {

    /**
     * Delegate from the constructor, not null-checked, so a null delegate surfaces only when a
     * method is called.
     */
    RetrieveDailyUpdateService retrieveDailyUpdateService;

    public ContextAwareRetrieveDailyUpdateServiceWrapper(RetrieveDailyUpdateService retrieveDailyUpdateService) {
        this.retrieveDailyUpdateService = retrieveDailyUpdateService;
    }

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterion, Contract contract, ServiceContext serviceContext) {
        return retrieveDailyUpdateService.getChanges(retrieveChangeCriterion, contract);
    }

    @Override
    public DailyUpdate getDailyChange(RetrieveChangeCriteria criteria, Contract contract, ServiceContext serviceContext) {
        return retrieveDailyUpdateService.getDailyChange(criteria, contract);

    }
}
