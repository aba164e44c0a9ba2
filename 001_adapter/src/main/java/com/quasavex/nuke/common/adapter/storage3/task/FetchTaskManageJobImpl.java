/*
 * Adapts the generic task job to fetch tasks. Once its properties are set, it builds an inner
 * TaskManageJobImpl, copies the period and thread settings into it, and wires in the repository
 * and an executor that runs each fetch through the sync service. Submitted tasks go straight to
 * that inner job, which schedules and executes them. The inner job exists only after
 * afterPropertiesSet runs, so settings must be applied first and submitTask cannot be used before
 * then.
 */
package com.quasavex.nuke.common.adapter.storage3.task;

import com.quasavex.nuke.common.adapter.storage3.fetch.service.Conditions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.FetchAndSyncChangeService;
import com.quasavex.nuke.common.adapter.storage3.task.entity.FetchTask;
import com.quasavex.nuke.common.adapter.storage3.task.entity.TaskType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * fetch task management.
 * 
 */
public class FetchTaskManageJobImpl implements InitializingBean, DisposableBean, FetchTaskManageJob {

    /** Logger available to subclasses */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    public static final int DEFAULT_ACTIVE_TASK_PERIOD = 5 * 60;// 5 minute

    public static final int DEFAULT_MAX_TASK_EXECUTE_THREAD = 10;

    /**
     * Seconds between activation runs. It is read only when afterPropertiesSet builds the inner
     * job, so later changes have no effect.
     */
    protected int activeTaskPeriod = DEFAULT_ACTIVE_TASK_PERIOD; // seconds

    protected int maxTaskExecuteThreads = DEFAULT_MAX_TASK_EXECUTE_THREAD;

    private FetchAndSyncChangeService fetchAndSyncChangeService;

    private TaskRepository<FetchTask> fetchTaskRepository;

    private TaskManageJobImpl<FetchTask> taskManageJob;

    @Override
    public void destroy() throws Exception {
        // Covers the case where afterPropertiesSet never ran and no inner job was built.
        if (taskManageJob != null) {
            taskManageJob.destroy();
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        taskManageJob = new TaskManageJobImpl<FetchTask>();
        taskManageJob.setActiveTaskPeriod(activeTaskPeriod);
        taskManageJob.setMaxTaskExecuteThreads(maxTaskExecuteThreads);

        TaskExecutor<FetchTask> taskExecutor = new FetchTaskExecutor();
        taskManageJob.setTaskExecutor(taskExecutor);
        taskManageJob.setTaskRepository(fetchTaskRepository);
        taskManageJob.afterPropertiesSet();
    }

    public boolean submitTask(FetchTask fetchTask) {
        // Throws NullPointerException if called before afterPropertiesSet has built the inner job.
        return this.taskManageJob.submitTask(fetchTask);
    }

    /**
     * task executor.
     * 
     */
    class FetchTaskExecutor implements TaskExecutor<FetchTask> {

        @Override
        public void executeTask(FetchTask task) {

            try {

                Conditions conditions = new Conditions();
                conditions.setHotelCode(task.getHotelCode());
                conditions.setStart(task.getDateSpan().getStart());
                conditions.setEnd(task.getDateSpan().getEnd());
                // For type All the stored timestamp is left out of the conditions; every other
                // type sends it along.
                if (!TaskType.All.equals(task.getType())) {
                    conditions.setTimestamp(task.getTimestamp());
                }

                String updateType = getUpdateType(task);

                String timestamp = fetchAndSyncChangeService.fetchAndSyncChange(conditions, task.getType(), updateType);
                // The returned timestamp is kept on the task object, so a later execution of the
                // same object sends it in the step above. If the call throws, the catch below
                // leaves the old value in place.
                task.setTimestamp(timestamp);

            } catch (Exception ex) {
                // Exceptions are logged and not rethrown, so an Exception from the fetch never
                // propagates to the caller of executeTask.
                logger.error("fetchAndSyncChange error, hotel code=[" + task.getHotelCode() + "]", ex);
            }
        }

    }

    private String getUpdateType(FetchTask task) {

        // Example: a task with no properties, or whose properties lack UpdateType, yields Change;
        // one with UpdateType=Full yields Full.
        String updateType = "Change"; // default

        if (task.getProperties() != null && task.getProperties().getProperty("UpdateType") != null) {
            updateType = task.getProperties().getProperty("UpdateType");
        }

        return updateType;
    }

    public void setActiveTaskPeriod(int activeTaskPeriod) {
        this.activeTaskPeriod = activeTaskPeriod;
    }

    public void setMaxTaskExecuteThreads(int maxTaskExecuteThreads) {
        // Like the period, this is only copied into the inner job during afterPropertiesSet.
        this.maxTaskExecuteThreads = maxTaskExecuteThreads;
    }

    public void setFetchAndSyncChangeService(FetchAndSyncChangeService fetchAndSyncChangeService) {
        this.fetchAndSyncChangeService = fetchAndSyncChangeService;
    }

    @Autowired
    public void setFetchTaskRepository(TaskRepository<FetchTask> fetchTaskRepository) {
        this.fetchTaskRepository = fetchTaskRepository;
    }

    public TaskManageJobImpl<FetchTask> getTaskManageJob() {
        return taskManageJob;
    }

}
