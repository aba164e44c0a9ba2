/*
 * Selects refresh tasks that are due by their cron schedule and records execution and success
 * times through RefreshTaskRepository. getActiveRefreshTasks loads every task, evaluates each cron
 * in the time zone that TimeZoneGetter gives for that task, keeps those that fired after their
 * last execution, and records the count through PerfTracer. updateExecutedTime deduplicates ids
 * and writes them in slices of batchUpdateSize, while success writes the succeed time for one
 * task. Both timeZoneGetter and refreshTaskRepository must be injected before use.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.RefreshTask;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.module.cron.CronExpression;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@TraceWatch
@Transactional
@Service
public class RefreshTaskServiceImpl implements RefreshTaskService<RefreshTask> {
    protected final Logger log = LoggerFactory.getLogger(RefreshTaskServiceImpl.class);
    private static final Integer DEFAULT_BATCH_UPDATE_SIZE = 2000;

    private Integer batchUpdateSize = DEFAULT_BATCH_UPDATE_SIZE;
    private RefreshTaskRepository<RefreshTask> refreshTaskRepository;
    private TimeZoneGetter timeZoneGetter;
    private DateGenerator dateGenerator = new DateGenerator();

    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    @Override
    public List<RefreshTask> getActiveRefreshTasks() {
        // All stored tasks are loaded regardless of status; the cron check below does the
        // filtering.
        List<RefreshTask> allTasks = refreshTaskRepository.queryAll();

        List<RefreshTask> activeTasks = Lists.newArrayList();

        for (RefreshTask task : allTasks) {
            // Per-task try: a bad cron, an unknown time zone or a null last executed date drops
            // only that task, with an error log.
            try {
                if (isActive(task)) {
                    initialize(task);
                    activeTasks.add(task);
                }
            } catch (RuntimeException e) {
                log.error(MessageFormat.format("Add task taskId=[{0}], hotelCode=[{1}], cronExpression=[{2}] to active task list fail.",
                        task.getId(), task.getHotelCode(), task.getCronExpression()), e);
            }
        }
        // The active count is attached to the current perf trace under task.active.cnt.
        PerfTracer.get().message("task.active.cnt", activeTasks.size());
        return activeTasks;
    }


    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @Override
    public void updateExecutedTime(Collection<RefreshTask> tasks, DateTime executedTime) {
        Set<Long> taskIds = Sets.newHashSet();
        for (RefreshTask task : tasks) {
            if (task.getId() != null) taskIds.add(task.getId());
        }
        // Null ids were dropped and duplicates merged above; 2500 unique ids with the default size
        // give calls of 2000 and 500.
        for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskIds), batchUpdateSize)) {
            refreshTaskRepository.updateExecutedTime(batchTaskIds, executedTime);
        }
    }

    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @Override
    public void success(RefreshTask task, DateTime fireTime) {
        // Writes only lastSucceedDate for this one task id, using the fire time passed in as the
        // stored succeed date.
        refreshTaskRepository.updateSucceedTime(Lists.newArrayList(task.getId()), fireTime);
    }

    protected void initialize(RefreshTask task) {
    }

    public boolean isActive(RefreshTask task) {
        CronExpression cronExpression = createCronExpression(task);
        DateTime nextFireDate = new DateTime(cronExpression.getNextValidTimeAfter(getLastExecutedDate(task).toDate()));
        DateTime now = now();
        // Strictly after: exactly at the next fire time the task is not yet active.
        boolean isActive = now.isAfter(nextFireDate);
        log.debug("Task [{}], next fire date : [{}], now date : [{}], isActive[{}]", task, nextFireDate, now, isActive);
        return isActive;
    }

    protected CronExpression createCronExpression(RefreshTask task) {
        try {
            String cronExpression = task.getCronExpression();
            CronExpression cronExp = new CronExpression(cronExpression);
            // The cron is evaluated in the task's own zone, so a daily 02:00 schedule fires at
            // 02:00 local to that zone; a null ID makes Joda fall back to the default zone, and an
            // unknown ID throws.
            cronExp.setTimeZone(DateTimeZone.forID(timeZoneGetter.getTimeZone(task)).toTimeZone());
            return cronExp;
        } catch (Exception e) {
            throw new IllegalStateException("Parse cron expression [" + task.getCronExpression() + "] failed", e);
        }
    }

    protected AbstractInstant getLastExecutedDate(RefreshTask task) {
        return task.getLastExecutedDate();
    }

    protected DateTime now() {
        return dateGenerator.getDateTime();
    }

    @Required
    public void setRefreshTaskRepository(RefreshTaskRepository<RefreshTask> refreshTaskRepository) {
        this.refreshTaskRepository = refreshTaskRepository;
    }

    @Required
    public void setTimeZoneGetter(TimeZoneGetter timeZoneGetter) {
        this.timeZoneGetter = timeZoneGetter;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }

    /**
     * Must be positive and non-null, as Lists.partition rejects sizes below one.
     */
    public void setBatchUpdateSize(Integer batchUpdateSize) {
        this.batchUpdateSize = batchUpdateSize;
    }
}
