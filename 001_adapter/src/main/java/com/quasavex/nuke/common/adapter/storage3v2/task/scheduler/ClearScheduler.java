/*
 * Each tick, computes a cutoff from the current time minus a keep window in minutes and passes it
 * to the fetch task service's clearFetchTasks.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.scheduler;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.FetchTaskService;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class ClearScheduler extends AbstractScheduler {

    private FetchTaskService<IFetchTask> fetchTaskService;
    /**
     * 24 * 60 = 1440 minutes, a one-day window.
     */
    private final static Integer DEFAULT_SUCCESS_KEEP_MINUTE = 24 * 60;
    private Integer successKeepMinute = DEFAULT_SUCCESS_KEEP_MINUTE;
    private DateGenerator dateGenerator = new DateGenerator();

    @Override
    public void execute() {
        // With the default window and a clock at 12:00, the deadline is 12:00 the day before;
        // "now" comes from the replaceable DateGenerator.
        DateTime deadline = dateGenerator.getDateTime().minusMinutes(successKeepMinute);
        log.info("Clear fetch task by deadline [{}] with max success keep minute [{}]", deadline, successKeepMinute);
        fetchTaskService.clearFetchTasks(deadline);
    }

    /**
     * In minutes; a null value fails with a NullPointerException when unboxed in execute.
     */
    public void setSuccessKeepMinute(Integer successKeepMinute) {
        this.successKeepMinute = successKeepMinute;
    }

    @Required
    public void setFetchTaskService(FetchTaskService<IFetchTask> fetchTaskService) {
        this.fetchTaskService = fetchTaskService;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }
}
