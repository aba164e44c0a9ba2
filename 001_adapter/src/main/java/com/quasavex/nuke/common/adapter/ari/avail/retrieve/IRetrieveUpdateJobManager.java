/*
 * Drives retrieve-update tasks: a whole run, submitting or running one task, and fetching changes
 * for a group of tasks against one target.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;

import java.util.Collection;

public interface IRetrieveUpdateJobManager
{

	void execute();

	void submitRetrieveUpdateTask(final IRetrieveUpdateTask retrieveTask);

	void executeRetrieveUpdateTask(IRetrieveUpdateTask retrieveUpdateTask);

	void retrieveChanges(RetrieveTarget target, Collection<IRetrieveUpdateTask> retriveTasks);

}
