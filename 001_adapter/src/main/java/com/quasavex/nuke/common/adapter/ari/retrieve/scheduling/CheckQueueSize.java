/*
 * Reports how many update tasks exist in each status as performance counters on every scheduled
 * run. It takes the per-status totals from the task repository.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;

import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

public class CheckQueueSize extends AbstractScheduler {
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;

    @Override
    public void execute() {
        Map<Status, Long> counts = taskRepository.countUpdateTasks();
        for (Iterator<Map.Entry<Status, Long>> it = counts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Status, Long> entry = it.next();
            // Pending, Processing and Timeout are each also reported under the shared name
            // "message". Other statuses, such as Success, appear only under their own per-status
            // name.
            if (entry.getKey() == Status.Pending || entry.getKey() == Status.Processing || entry.getKey() == Status.Timeout) {
                PerfTracer.get().count("message", entry.getValue());
            }

            // The name comes from the status's toString, for example "message.Pending" with the
            // value counted for Pending.
            PerfTracer.get().count("message." + entry.getKey(), entry.getValue());
        }

    }

    @Required
    public void setTaskRepository(
            ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }
}
