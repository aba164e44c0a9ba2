/*
 * Periodically fetches the active retrieve tasks, stamps them with the current time as their
 * executed time, then passes them to the retrieve executor. It records the task count each run,
 * including zero when there is nothing to do.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTaskExecutor;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class RetrieveScheduler extends AbstractScheduler {
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;
    private IRetrieveTaskExecutor retrieveTaskExecutor;

    @Override
    public void execute() {
        List<IRetrieveTask> tasks = taskRepository.getActiveRetrieveTasks();
        // Reporting zero here keeps the "total.task" counter present for idle runs too.
        if (CollectionUtils.isEmpty(tasks)) {
        	PerfTracer.get().count("total.task", 0);
            log.info("No active retrieve tasks to execute");
            return;
        }
        PerfTracer.get().count("total.task", tasks.size());
        log.info("Active task [" + tasks.size() + "]");

        // All tasks get the same timestamp, and it is stored before execution starts. The recorded
        // time is therefore the start of the run, not when each task finished.
        taskRepository.updateExecutedTime(tasks, new DateTime());

        retrieveTaskExecutor.execute(tasks);
    }

    @Required
    public void setTaskRepository(
            ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Required
    public void setRetrieveTaskExecutor(
            IRetrieveTaskExecutor retrieveTaskExecutor) {
        this.retrieveTaskExecutor = retrieveTaskExecutor;
    }
}
