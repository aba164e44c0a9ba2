/*
 * Periodically picks up every update task in Fail status and hands the whole batch to the retry
 * executor. When there is nothing to retry, it returns without touching the executor.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.retry.IRetryExecutor;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class FailRetryScheduler extends AbstractScheduler {
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;
    private IRetryExecutor retryExecutor;

    @Override
    public void execute() {
        // The batch is passed unchanged. How many attempts are made, and in what order, is decided
        // by retryExecutor.
        List<UpdateTask> updateTasks = taskRepository.getUpdateTasks(Status.Fail);
        if (CollectionUtils.isEmpty(updateTasks))
            return;

        retryExecutor.execute(updateTasks);
    }

    @Required
    public void setTaskRepository(
            ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Required
    public void setRetryExecutor(
            IRetryExecutor retryExecutor) {
        this.retryExecutor = retryExecutor;
    }
}
