/*
 * Turns retrieve tasks into RetrieveChangeCriteria lists or into single update tasks, and decides
 * whether a task asks to retrieve everything.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

import java.util.Collection;
import java.util.List;

public interface IRetrieveTaskConvertor {

    boolean isRetrieveAll(IRetrieveTask retrieveTask);

    List<RetrieveChangeCriteria> toCriterias(Collection<IRetrieveTask> retrieveTasks);

    IUpdateTask toUpdateTask(IRetrieveTask retrieveTask);
}
