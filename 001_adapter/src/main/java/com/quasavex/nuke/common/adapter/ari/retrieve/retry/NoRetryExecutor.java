/*
 * Gives up on every task it receives: the whole batch is marked Ignore in a single repository
 * call, with no time check, so these tasks never pass through the Pending path. The repository
 * must be set first.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.retry;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;

import java.util.Collection;

public class NoRetryExecutor implements IRetryExecutor {
	
	protected ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;

	public void setTaskRepository(ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
		this.taskRepository = taskRepository;
	}

	@Override
	public void execute(Collection<UpdateTask> tasks) {
		taskRepository.updateStatus(tasks, Status.Ignore);
	}
}
