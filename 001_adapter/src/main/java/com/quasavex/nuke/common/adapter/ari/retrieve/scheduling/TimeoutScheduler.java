/*
 * Periodically hands the task repository a deadline of now minus a configured number of minutes.
 * The repository uses it to time out processing update tasks. The minute value is read from
 * configuration on each run, so changes apply without restarting.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class TimeoutScheduler extends AbstractScheduler {
    /**
     * This static logger hides the inherited log field. Messages written in this class use the
     * TimeoutScheduler category.
     */
    private static final Logger log = LoggerFactory.getLogger(TimeoutScheduler.class);
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;
    private Configuration configuration = ApplicationConfiguration.get();
    private String timeOutMinuteProperty = "update.task.timeout.minute";

    @Override
    public void execute() {
        Integer timeoutMinute = configuration.getInteger(timeOutMinuteProperty);
        // Unboxing an unset value throws NullPointerException, which the base runnable logs and
        // records as a failed run. For a set value, 30 minutes at 10:00 gives a deadline of 9:30.
        DateTime deadline = new DateTime().minusMinutes(timeoutMinute);
        log.info("Timeout update task by deadline [{}] with max timeout minute [{}]", deadline, timeoutMinute);
        taskRepository.timeoutProcessingUpdateTask(deadline);
    }

    @Required
    public void setTaskRepository(
            ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Changes only the configuration key that is read, not the value; the new key is used from the
     * next run.
     */
    public void setTimeOutMinuteProperty(String timeOutMinuteProperty) {
        this.timeOutMinuteProperty = timeOutMinuteProperty;
    }
}
