/*
 * Runs a batch of retrieve tasks passed as one collection.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

import java.util.Collection;

public interface IRetrieveTaskExecutor {

    void execute(Collection<IRetrieveTask> retrieveTasks);
}
