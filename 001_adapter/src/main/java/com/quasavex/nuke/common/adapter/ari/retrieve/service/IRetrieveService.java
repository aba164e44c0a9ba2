/*
 * Contract for fetching ARI changes from a retrieve target for a batch of change criteria,
 * returned together as one list.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

import java.util.Collection;
import java.util.List;

public interface IRetrieveService {

    /**
     * Retrieve changes
     * 
     * @param retrieveTarget
     * @param criterias
     */
    List<ARIChange> retrieveChanges(RetrieveTarget retrieveTarget, Collection<RetrieveChangeCriteria> criterias);
}
