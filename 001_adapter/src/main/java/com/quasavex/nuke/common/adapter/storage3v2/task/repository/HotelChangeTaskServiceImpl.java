/*
 * Picks hotel change tasks that are due to run and records their progress through
 * HotelChangeTaskRepository. getActiveHotelChangeTasks loads Pending tasks and keeps those whose
 * cron schedule has fired since their last execution, using the overridable hooks isActive,
 * createCronExpression, getLastExecutedDate, now and initialize. The update methods collect task
 * ids, drop null ones, and send them to the repository in slices of batchUpdateSize. Status
 * strings tie the flow together: only Pending tasks are loaded, markAsProcessing sets Processing,
 * and updateTimestampAndMarkAsPending puts a task back to Pending.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.HotelChangeTask;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.module.cron.CronExpression;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
@Transactional
public class HotelChangeTaskServiceImpl implements HotelChangeTaskService<HotelChangeTask> {
    private static final Logger log = LoggerFactory.getLogger(HotelChangeTaskServiceImpl.class);
    /**
     * Upper bound on ids per repository update call; with the default, 4500 ids are sent as three
     * calls of 2000, 2000 and 500 ids.
     */
    private static final Integer DEFAULT_BATCH_UPDATE_SIZE = 2000;
    private Integer batchUpdateSize = DEFAULT_BATCH_UPDATE_SIZE;

    private HotelChangeTaskRepository<HotelChangeTask> hotelChangeTaskRepository;
    private DateGenerator dateGenerator = new DateGenerator();

    @Override
    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    public List<HotelChangeTask> getHotelChangeTasksByHotelCode(String hotelCode) {
        return hotelChangeTaskRepository.getTasksBy(hotelCode);
    }

    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    @Override
    public List<HotelChangeTask> getActiveHotelChangeTasks() {
        // Only tasks in Pending status are considered; a task in any other status is never
        // returned even if its cron has fired.
        List<HotelChangeTask> allTasks = hotelChangeTaskRepository.getHotelChangeTasks("Pending");

        List<HotelChangeTask> activeTasks = Lists.newArrayList();
        for (HotelChangeTask task : allTasks) {
            // Each task is checked in its own try, so a bad cron expression or a missing last
            // executed date drops and logs only that task instead of failing the whole load.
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
        return activeTasks;
    }

    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @Override
    public void updateExecutedTime(Collection<HotelChangeTask> hotelChangeTasks, DateTime executedTime) {
        // A set, so tasks sharing an id are updated once; tasks without an id have no stored row
        // to update and are skipped.
        Set<Long> taskIds = Sets.newHashSet();
        for (HotelChangeTask task : hotelChangeTasks) {
            if (task.getId() != null) taskIds.add(task.getId());
        }
        // An empty input yields no partitions, so the repository is not called.
        for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskIds), batchUpdateSize)) {
            hotelChangeTaskRepository.updateExecutedTime(batchTaskIds, executedTime);
        }
    }

    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @Override
    public void updateRetrievedTime(Collection<HotelChangeTask> hotelChangeTasks, DateTime retrievedTime) {
        // Keyed by id, so if two tasks share an id the one seen later supplies the retrieved date
        // compared below.
        Map<Long, HotelChangeTask> taskMap = Maps.newHashMap();
        for (HotelChangeTask task : hotelChangeTasks) {
            if (task.getId() != null) taskMap.put(task.getId(), task);
        }
        // Stored copies for all ids are loaded in one call, before batching, to compare against
        // the caller's copies.
        Map<Long, HotelChangeTask> persistentTasks = hotelChangeTaskRepository.findByIds(taskMap.keySet());
        for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskMap.keySet()), batchUpdateSize)) {
            List<Long> ids = Lists.newArrayList();
            for (Long id : batchTaskIds) {
                HotelChangeTask persistentTask = persistentTasks.get(id);
                if (persistentTask == null) continue;
                // Only tasks whose retrieved date still matches storage are updated, so a task
                // whose stored date changed since the caller read it keeps the stored value; null
                // on both sides counts as a match.
                if (ObjectUtils.equals(taskMap.get(id).getLastRetrievedDate(), persistentTask.getLastRetrievedDate())) {
                    ids.add(id);
                }
            }
            // A batch where every id was filtered out issues no update.
            if (!ids.isEmpty()) {
                hotelChangeTaskRepository.updateRetrievedTime(ids, retrievedTime);
            }
        }
    }

    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @Override
    public void markAsProcessing(Collection<Long> ids) {
        hotelChangeTaskRepository.updateStatus(ids, "Processing");
    }

    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @Override
    public void updateTimestampAndMarkAsPending(Long id, String oldTimestamp, String newTimestamp) {
        Assert.notNull(id, "id should not be null");
        Assert.notNull(newTimestamp, "newTimestamp should not be null");

        HotelChangeTask hotelChangeTask = hotelChangeTaskRepository.getById(id);
        // A missing task is only logged; nothing is saved.
        if (hotelChangeTask == null) {
            log.warn("HotelChangeTask with Id[" + id + "] can not be found, maybe it has been removed manually");
            return;
        }
        String availChangeTimestamp = hotelChangeTask.getTimestamp();
        // The timestamp is replaced only if storage still holds the value the caller expected
        // (null-safe match); otherwise the stored timestamp is kept, but the status below is still
        // reset.
        if (ObjectUtils.equals(oldTimestamp, availChangeTimestamp)) {
            hotelChangeTask.setTimestamp(newTimestamp);
        }

        //将HotelChangeTask状态重置为Pending
        hotelChangeTask.setStatus("Pending");
        hotelChangeTaskRepository.saveOrUpdate(hotelChangeTask);
    }

    /**
     * Due when the current time is strictly after the first cron fire time following the last
     * execution: with an hourly cron and last execution at 10:15, the next fire is 11:00, so the
     * task is active just after 11:00 but not at 11:00 exactly.
     */
    protected boolean isActive(HotelChangeTask task) {
        CronExpression cronExpression = createCronExpression(task);
        DateTime nextFireDate = new DateTime(cronExpression.getNextValidTimeAfter(getLastExecutedDate(task).toDate()));
        log.debug("Task [{}] next fire date : [{}]", task, nextFireDate);
        return now().isAfter(nextFireDate);
    }

    /**
     * Reading time through dateGenerator lets setDateGenerator swap the clock used by isActive.
     */
    protected DateTime now() {
        return dateGenerator.getDateTime();
    }

    /**
     * Empty hook run on each active task just before it is added to the result.
     */
    protected void initialize(HotelChangeTask task) {
    }

    /**
     * Base time for the due check; a null date fails in isActive and the task is then skipped by
     * the caller's catch.
     */
    protected AbstractInstant getLastExecutedDate(HotelChangeTask task) {
        return task.getLastExecutedDate();
    }

    /**
     * Parse failures become IllegalStateException, a RuntimeException, so
     * getActiveHotelChangeTasks logs and skips that task.
     */
    protected CronExpression createCronExpression(HotelChangeTask task) {
        try {
            return new CronExpression(task.getCronExpression());
        } catch (ParseException e) {
            throw new IllegalStateException("Parse cron expression [" + task.getCronExpression() + "] failed", e);
        }
    }

    @Required
    public void setHotelChangeTaskRepository(HotelChangeTaskRepository<HotelChangeTask> hotelChangeTaskRepository) {
        this.hotelChangeTaskRepository = hotelChangeTaskRepository;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }

    /**
     * Must be positive and non-null: Lists.partition rejects sizes below one, and null fails when
     * unboxed.
     */
    public void setBatchUpdateSize(Integer batchUpdateSize) {
        this.batchUpdateSize = batchUpdateSize;
    }
}
