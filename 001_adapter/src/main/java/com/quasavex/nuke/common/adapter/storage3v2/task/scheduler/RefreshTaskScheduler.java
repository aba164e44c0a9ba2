/*
 * Each tick, loads the active refresh tasks and runs each one as a pool task on a shared task
 * manager, keyed by the task's identity and ordered by its priority. Inside a pool task the
 * refresh executor runs, and only when it returns normally does the service record success, using
 * the time read just before execution began. After invokeAll returns, every loaded task gets a new
 * executed time whatever its outcome, and the total count is traced. A null or empty list records
 * a zero count and returns.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.scheduler;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IRefreshTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.executor.RefreshTaskExecutor;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.RefreshTaskService;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;
import com.quasavex.nuke.common.module.concurrent.ThreadPoolTaskExecuteManager;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class RefreshTaskScheduler extends AbstractScheduler {

    private RefreshTaskService<IRefreshTask> refreshTaskService;
    private RefreshTaskExecutor<IRefreshTask> refreshTaskExecutor;
    /**
     * Built once with the scheduler and reused by every tick; setTaskExecuteManager replaces it.
     */
    private TaskExecuteManager<Object> taskExecuteManager = new ThreadPoolTaskExecuteManager(10, "RefreshTaskExecuteThread");

    @Override
    public void execute() {
        List<IRefreshTask> tasks = refreshTaskService.getActiveRefreshTasks();
        if (CollectionUtils.isEmpty(tasks)) {
            PerfTracer.get().count("total.task", 0);
            log.info("No active refresh tasks to execute");
            return;
        }

        Collection<Task<Object, Void>> fetchTasks = Lists.newArrayList();
        for (final IRefreshTask task : tasks) {
            fetchTasks.add(new Task<Object, Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        // Read before execute so success carries the start time; a refresh that
                        // starts at 10:00:00 and ends at 10:00:05 is recorded at 10:00:00.
                        DateTime fireTime = new DateTime();
                        refreshTaskExecutor.execute(task);
                        // Skipped when execute throws, so a failed task gets no success record.
                        refreshTaskService.success(task, fireTime);
                        return null;
                    } catch (Exception e) {
                        log.error("Execute task [" + task + "] failed", e);
                        // The error is logged with the task text and then rethrown so the task
                        // manager still sees the failure.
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
        taskExecuteManager.invokeAll(fetchTasks);

        // A second clock reading, taken after invokeAll returns, is applied to every loaded task,
        // including ones that failed.
        refreshTaskService.updateExecutedTime(tasks, new DateTime());
        PerfTracer.get().count("total.task", tasks.size());
        log.info("Active task [" + tasks.size() + "]");
    }

    @Required
    public void setRefreshTaskService(RefreshTaskService<IRefreshTask> refreshTaskService) {
        this.refreshTaskService = refreshTaskService;
    }

    @Required
    public void setRefreshTaskExecutor(RefreshTaskExecutor<IRefreshTask> refreshTaskExecutor) {
        this.refreshTaskExecutor = refreshTaskExecutor;
    }

    public void setTaskExecuteManager(TaskExecuteManager<Object> taskExecuteManager) {
        this.taskExecuteManager = taskExecuteManager;
    }
}
