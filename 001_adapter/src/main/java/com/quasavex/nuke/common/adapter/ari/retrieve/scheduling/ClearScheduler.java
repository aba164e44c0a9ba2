/*
 * Periodically deletes old finished update tasks through the task repository. Success and Ignore
 * tasks share one age limit and Fail tasks have another, each read from configuration in minutes
 * on every run. A status group whose limit is not configured is skipped with a warning.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class ClearScheduler extends AbstractScheduler {
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;
    /**
     * Defaults to the application-wide configuration; setConfiguration can replace it.
     */
    private Configuration configuration = ApplicationConfiguration.get();
    /**
     * The misspelled key is read first, and setSucessMinuteProperty changes this key rather than
     * successMinuteProperty.
     */
    @Deprecated
    private String oldSuccessMinuteProperty = "update.task.sucess.minute";
    private String successMinuteProperty = "update.task.success.minute";
    private String failMinuteProperty = "update.task.fail.minute";

    @Override
    public void execute() {
        clear(getSuccessTimeout(), Status.Success, Status.Ignore);
        clear(getFailTimeout(), Status.Fail);
    }

    /**
     * The deadline is now minus timeoutMinute. For example, 1440 at noon gives noon the day
     * before. The repository receives that deadline along with all the given statuses in one call.
     */
    protected void clear(Integer timeoutMinute, Status... status) {
        if (timeoutMinute == null) {
            log.warn("No timeout setting for status {}", status);
            return;
        }
        DateTime deadline = new DateTime().minusMinutes(timeoutMinute);
        log.info("Clear update task by deadline [{}] with max timeout minute [{}] on status {}", deadline, timeoutMinute, status);
        taskRepository.clearUpdateTask(deadline, status);
    }

    protected Integer getSuccessTimeout() {
        // When the old key holds a value it wins, and the correctly spelled key is read only when
        // the old one is unset.
        Integer timeoutMinute = configuration.getInteger(oldSuccessMinuteProperty);
        if (timeoutMinute == null) {
            timeoutMinute = configuration.getInteger(successMinuteProperty);
        }
        return timeoutMinute;
    }

    protected Integer getFailTimeout() {
        return configuration.getInteger(failMinuteProperty);
    }

    @Required
    public void setTaskRepository(
            ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setSucessMinuteProperty(String sucessMinuteProperty) {
        this.oldSuccessMinuteProperty = sucessMinuteProperty;
    }

    public void setFailMinuteProperty(String failMinuteProperty) {
        this.failMinuteProperty = failMinuteProperty;
    }
}
