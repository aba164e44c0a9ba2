/*
 * Looks up the RetrieveTarget for one retrieve task, or for many tasks at once as a map keyed by
 * task.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;

import java.util.Collection;
import java.util.Map;

public interface IRetrieveTargetGetter {

    Map<IRetrieveTask, RetrieveTarget> getRetrieveTargets(Collection<IRetrieveTask> tasks);

    RetrieveTarget getRetrieveTarget(IRetrieveTask retrieveTask);
}
