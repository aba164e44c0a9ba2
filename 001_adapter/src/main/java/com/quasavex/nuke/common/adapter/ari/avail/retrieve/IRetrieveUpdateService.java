/*
 * Fetches ARI changes for a target. For a batch of criteria it returns the changes. For a single
 * criterion it runs an availability or daily retrieval and returns nothing to the caller.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;

import java.util.Collection;
import java.util.List;

public interface IRetrieveUpdateService
{

	List<ARIChange> retrieveChanges(RetrieveTarget target, Collection<RetrieveChangeCriteria> criterias);

	void retrieveUpdateAvailability(RetrieveTarget target, RetrieveChangeCriteria criteria);

	void retrieveUpdateDaily(RetrieveTarget target, RetrieveChangeCriteria criteria);

}
