/*
 * Each tick, takes the current time minus a retry interval in seconds and passes it as the
 * deadline to the fetch task service's retryFailFetchTasks.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.scheduler;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.FetchTaskService;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class FailRetryScheduler extends AbstractScheduler {

    private FetchTaskService<IFetchTask> fetchTaskService;
    /**
     * This is in seconds, unlike the minute-based window in ClearScheduler.
     */
    private Integer DEFAULT_RETRY_INTERVAL = 60;
    private Integer retryInterval = DEFAULT_RETRY_INTERVAL;
    private DateGenerator dateGenerator = new DateGenerator();

    @Override
    public void execute() {
        // With the default 60 and a clock at 12:00:00, the deadline is 11:59:00.
        DateTime deadline = dateGenerator.getDateTime().minusSeconds(retryInterval);
        log.info("Retry fetch task by deadline [{}] with max retry interval second [{}]", deadline, retryInterval);
        fetchTaskService.retryFailFetchTasks(deadline);
    }

    @Required
    public void setFetchTaskService(FetchTaskService<IFetchTask> fetchTaskService) {
        this.fetchTaskService = fetchTaskService;
    }

    public void setRetryInterval(Integer retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }
}
