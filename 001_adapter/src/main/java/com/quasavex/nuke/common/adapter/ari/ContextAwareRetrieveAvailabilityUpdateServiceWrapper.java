/*
 * Adapts a RetrieveAvailabilityUpdateService to the context-aware interface by forwarding each
 * call with the same criteria and contract. The ServiceContext argument is accepted but never read
 * or passed on, so both methods return exactly what the wrapped service returns.
 */
package com.quasavex.nuke.common.adapter.ari;

import com.quasavex.nuke.ari.ContextAwareRetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.ServiceContext;

import java.util.List;

public class ContextAwareRetrieveAvailabilityUpdateServiceWrapper implements ContextAwareRetrieveAvailabilityUpdateService {

    /**
     * Delegate set once in the constructor. It is not null-checked, so a null delegate fails only
     * on the first call.
     */
    RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService;

    public ContextAwareRetrieveAvailabilityUpdateServiceWrapper(RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterion, Contract contract, ServiceContext serviceContext) {
        return retrieveAvailabilityUpdateService.getChanges(retrieveChangeCriterion, contract);
    }

    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria criteria, Contract contract, ServiceContext serviceContext) {
        return retrieveAvailabilityUpdateService.getAvailabilityChange(criteria, contract);

    }
}
