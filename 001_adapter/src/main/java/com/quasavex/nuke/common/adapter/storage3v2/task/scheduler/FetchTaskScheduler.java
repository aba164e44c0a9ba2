/*
 * Each tick, loads the active fetch tasks and wraps each one as a pool task that calls the fetch
 * task executor and exposes the task's priority and identity as the pool key. Every wrapper is
 * handed to the shared task manager in one invokeAll call. A null or empty list records a zero
 * count and ends the tick. The manager is built once with the scheduler, reused on every tick, and
 * can be swapped through its setter.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.scheduler;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.executor.FetchTaskExecutor;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.FetchTaskService;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;
import com.quasavex.nuke.common.module.concurrent.ThreadPoolTaskExecuteManager;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class FetchTaskScheduler extends AbstractScheduler {

    private FetchTaskService<IFetchTask> fetchTaskService;
    private FetchTaskExecutor fetchTaskExecutor;
    private TaskExecuteManager<Object> taskExecuteManager = new ThreadPoolTaskExecuteManager(10, "FetchTaskExecuteThread");

    @Override
    public void execute() {
        List<IFetchTask> tasks = fetchTaskService.getActiveFetchTasks();
        // CollectionUtils.isEmpty covers both null and empty, so the loop always has at least one
        // task.
        if (CollectionUtils.isEmpty(tasks)) {
            PerfTracer.get().count("total.task", 0);
            log.info("No active fetch tasks to execute");
            return;
        }

        Collection<Task<Object, Void>> fetchTasks = Lists.newArrayList();
        for (final IFetchTask task : tasks) {
            // The final loop variable is captured by the anonymous task, so each wrapper keeps its
            // own fetch task.
            fetchTasks.add(new Task<Object, Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        fetchTaskExecutor.execute(task);
                        return null;
                    } catch (Exception e) {
                        log.error("Execute task [" + task + "] failed", e);
                        throw e;
                    }
                }

                public int getPriority() {
                    return task.getPriority();
                }

                @Override
                public Object getKey() {
                    return task.getIdentity();
                }
            });
        }
        // The count and log line after this report how many tasks were submitted, not how many
        // succeeded.
        taskExecuteManager.invokeAll(fetchTasks);

        PerfTracer.get().count("total.task", tasks.size());
        log.info("Active task [" + tasks.size() + "]");
    }

    @Required
    public void setFetchTaskService(FetchTaskService<IFetchTask> fetchTaskService) {
        this.fetchTaskService = fetchTaskService;
    }

    @Required
    public void setFetchTaskExecutor(FetchTaskExecutor fetchTaskExecutor) {
        this.fetchTaskExecutor = fetchTaskExecutor;
    }

    public void setTaskExecuteManager(TaskExecuteManager<Object> taskExecuteManager) {
        this.taskExecuteManager = taskExecuteManager;
    }
}
