/*
 * A one-shot pass that resets every fetch task in the Processing status to Pending and saves that
 * list back through the fetch task service.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.scheduler;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.FetchTaskService;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;

import java.util.List;

public class FetchTaskProcessingRepairRunnable implements Runnable {

    private FetchTaskService<IFetchTask> fetchTaskService;

    /**
     * Set only after persistent returns, so a call that throws is repeated next time, while any
     * call after a success returns at once.
     */
    private boolean alreadyExecuted = false;

    @Override
    @Perf(operation = "FetchTaskProcessingRepair")
    public void run() {
        if (alreadyExecuted) {
            return;
        }
        List<IFetchTask> lastProcessingFetchTasks = fetchTaskService.getFetchTasks("Processing");
        // An empty list records a zero count, still reaches persistent and marks the pass done.
        PerfTracer.get().count("last.processing.fetch.task", lastProcessingFetchTasks.size());
        for (IFetchTask fetchTask : lastProcessingFetchTasks) {
            fetchTask.setStatus("Pending");
        }
        fetchTaskService.persistent(lastProcessingFetchTasks);
        alreadyExecuted = true;
    }

    public void setFetchTaskService(FetchTaskService<IFetchTask> fetchTaskService) {
        this.fetchTaskService = fetchTaskService;
    }
}
