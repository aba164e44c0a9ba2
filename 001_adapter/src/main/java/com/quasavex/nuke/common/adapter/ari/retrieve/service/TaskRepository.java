/*
 * Keeps scheduled retrieve tasks and update tasks in two DAOs, giving read-only queries, batched
 * status and time updates, and cleanup of old update tasks, each method in its own Spring
 * transaction. Bulk updates first collect the distinct non-null ids of the given tasks, then send
 * them to the DAO in chunks of at most batchUpdateSize ids. Retrieve tasks count as active once
 * their next cron fire time has passed, and subclasses can prepare them through the initialize
 * hook. Both DAOs must be injected through their required setters before any method is called.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.RetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao.IRetrieveTaskDao;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao.IUpdateTaskDao;
import com.quasavex.nuke.common.module.cron.CronExpression;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceParameter;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.base.AbstractInstant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@TraceWatch
@Component
/**
 * Implementation of task repository.
 */
public class TaskRepository implements ITaskRepository<RetrieveTask, UpdateTask> {

    private static final Logger log = LoggerFactory.getLogger(TaskRepository.class);

    /**
     * Upper bound on ids per DAO update call; for example 4500 distinct ids are sent as chunks of
     * 2000, 2000 and 500.
     */
    private static final Integer DEFAULT_BATCH_UPDATE_SIZE = 2000;
    private IRetrieveTaskDao retrieveTaskDao;
    private IUpdateTaskDao updateTaskDao;
    private Integer batchUpdateSize = DEFAULT_BATCH_UPDATE_SIZE;

    @Override
    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    public List<RetrieveTask> getRetrieveTasksByHotelCode(String hotelCode) {
        return retrieveTaskDao.getTasksBy(hotelCode);
    }

    @Override
    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    public List<RetrieveTask> getActiveRetrieveTasks() {
        // Loads every retrieve task and filters in memory, so the cost grows with the whole table,
        // not with the number of due tasks.
        List<RetrieveTask> allTasks = retrieveTaskDao.queryAll();
        List<RetrieveTask> activeTasks = Lists.newArrayList();
        for (RetrieveTask task : allTasks) {
            if (isActive(task)) {
                initialize(task);
                activeTasks.add(task);
            }
        }
        return activeTasks;
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    public void updateExecutedTime(Collection<RetrieveTask> retrieveTasks, DateTime executedTime) {
        // A set drops duplicate ids, and tasks with a null id are skipped because they have no row
        // to update yet.
        Set<Long> taskIds = Sets.newHashSet();
        for (RetrieveTask task : retrieveTasks) {
            if (task.getId() != null) {
                taskIds.add(task.getId());
            }
        }

        // Guava's partition rejects a size below one, so batchUpdateSize must stay positive; each
        // chunk is copied into a set for the DAO.
        for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskIds), batchUpdateSize)) {
            retrieveTaskDao.updateExecutedTime(Sets.newHashSet(batchTaskIds), executedTime);
        }
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    public void updateRetrievedTime(Collection<RetrieveTask> retrieveTasks, DateTime retrievedTime) {
        // Keyed by id, so if the same id appears twice the later task in iteration order is the
        // one compared below.
        Map<Long, RetrieveTask> taskMap = Maps.newHashMap();
        for (RetrieveTask task : retrieveTasks) {
            if (task.getId() != null) {
                taskMap.put(task.getId(), task);
            }
        }
        // Reads the stored rows for all candidate ids in one call, so each one can be checked
        // against the caller's copy.
        Map<Long, RetrieveTask> persistentTasks = retrieveTaskDao.findByIds(taskMap.keySet());

        for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskMap.keySet()), batchUpdateSize)) {
            Set<Long> ids = Sets.newHashSet();
            for (Long id : batchTaskIds) {
                RetrieveTask persistentTask = persistentTasks.get(id);
                // Updates a row only if its stored last-retrieved date still equals the caller's
                // value, with two nulls counting as equal. If task 7 was read with date T1 and the
                // row still holds T1 it is updated; if the row now holds T2 it is left alone, as
                // it is when no row is found.
                if (persistentTask != null && ObjectUtils.equals(taskMap.get(id).getLastRetrievedDate(),
                        persistentTask.getLastRetrievedDate())) {
                    ids.add(id);
                }
            }
            // Skips the DAO call when no id in this chunk passed the check.
            if (!ids.isEmpty()) {
                retrieveTaskDao.updateRetrievedTime(ids, retrievedTime);
            }
        }
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    public void updateStatus(Collection<UpdateTask> updateTasks, Status status) {
        // Same id collection and chunking as updateExecutedTime, applied to update tasks.
        Set<Long> taskIds = Sets.newHashSet();
        for (UpdateTask task : updateTasks) {
            if (task.getId() != null) {
                taskIds.add(task.getId());
            }
        }

        for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskIds), batchUpdateSize)) {
            updateTaskDao.updateStatus(Sets.newHashSet(batchTaskIds), status);
        }
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    public void updateType(List<UpdateTask> updateTasks, String type) {
        Set<Long> taskIds = Sets.newHashSet();
        for (UpdateTask task : updateTasks) {
            if (task.getId() != null) {
                taskIds.add(task.getId());
            }
        }

        for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskIds), batchUpdateSize)) {
            updateTaskDao.updateType(Sets.newHashSet(batchTaskIds), type);
        }
    }

    @Override
    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    public List<UpdateTask> getActiveUpdateTasks() {
        // Active update tasks are the ones in Pending or Timeout status.
        return updateTaskDao.getUpdateTasks(Status.Pending, Status.Timeout);
    }

    @Override
    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    public List<UpdateTask> getUpdateTasks(Status... status) {
        return updateTaskDao.getUpdateTasks(status);
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    public void persistent(Collection<UpdateTask> updateTasks) {
        // Saves one task at a time; all saves share this method's transaction.
        for (UpdateTask updateTask : updateTasks) {
            updateTaskDao.saveOrUpdate(updateTask);
        }
    }

    @Override
    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    public IUpdateTask getUpdateTask(Object identity) {
        // The identity is passed to the DAO as its string form, so a null identity throws a
        // NullPointerException here.
        return updateTaskDao.getUpdateTask(identity.toString());
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @TraceParameter("{0}")
    public void timeoutProcessingUpdateTask(DateTime deadline) {
        updateTaskDao.timeoutProcessingTask(deadline);
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @TraceParameter("{0}")
    public void clearUpdateTask(DateTime deadline, Status... status) {
        // With no status given the method only logs a warning and returns, so no rows are cleared.
        if (status == null || status.length == 0) {
            log.warn("No taskes to be clear as no status provided");
            return;
        }
        updateTaskDao.clearTask(deadline, status);
    }

    @Override
    @PerfDuration(action = "persist", target = "Mysql")
    @Transactional
    @TraceParameter("{0}")
    public void clearUpateTasks(String hotelCode) {
        updateTaskDao.clear(hotelCode);
    }

    @Override
    @PerfDuration(action = "query", target = "Mysql")
    @Transactional(readOnly = true)
    public Map<Status, Long> countUpdateTasks() {
        return updateTaskDao.counts();
    }

    protected boolean isActive(RetrieveTask task) {
        // The task computes its next fire time from its own schedule; it is logged to help follow
        // why a task was or was not picked.
        DateTime nextFireDate = task.nextFireTime();
        log.debug("Task [{}] next fire date : [{}]", task, nextFireDate);
        // Strictly after: a task whose fire time equals the current instant is not yet active.
        return new DateTime().isAfter(nextFireDate);
    }

    /**
     * Called once for each task that passed isActive, before that task joins the returned list.
     */
    protected void initialize(RetrieveTask task) {
        // hook for subclasses
    }

    /**
     * Returns the task's own last executed date; subclasses may override this to supply another
     * instant.
     */
    protected AbstractInstant getLastExecutedDate(RetrieveTask task) {
        return task.getLastExecutedDate();
    }

    @Required
    public void setRetrieveTaskDao(IRetrieveTaskDao retrieveTaskDao) {
        this.retrieveTaskDao = retrieveTaskDao;
    }

    @Required
    public void setUpdateTaskDao(IUpdateTaskDao updateTaskDao) {
        this.updateTaskDao = updateTaskDao;
    }

    /**
     * Overrides the 2000 default; a null or non-positive value makes the next batched update
     * throw.
     */
    public void setBatchUpdateSize(Integer batchUpdateSize) {
        this.batchUpdateSize = batchUpdateSize;
    }

    /**
     * Prints the next valid time of a fixed cron expression after a point one day before the
     * current time.
     */
    public static void main(String[] args) throws Exception {
        CronExpression cronExpression = new CronExpression("0 0 0/1 11 11 ? 2013");
        System.out.println(new LocalDateTime(cronExpression.getNextValidTimeAfter(new LocalDateTime().minusDays(1).toDate())));
    }
}
