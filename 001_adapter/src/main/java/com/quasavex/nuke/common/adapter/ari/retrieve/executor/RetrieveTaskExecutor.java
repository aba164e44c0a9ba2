/*
 * Runs retrieve tasks in batches and turns the changes a retrieve service reports into persisted
 * update tasks. execute drops tasks already running in a task manager and groups the rest by the
 * retrieve target the getter resolves. It splits each group into batches of distinct
 * supplier-plus-hotel keys and submits each batch to the manager for that target's supplier. Each
 * submitted task runs retrieveChanges. It builds criteria, calls the service, persists one update
 * task per reported change and then stamps every task in the batch with a retrieved time taken
 * before the call.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor;

import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTargetGetter;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTaskConvertor;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTaskExecutor;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.support.IRetrieveTaskExecuteManagerFactory;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.IRetrieveService;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;
import com.quasavex.nuke.common.module.concurrent.ExecuteStatus;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.Task.TaskStatus;
import com.quasavex.nuke.common.module.performance.TraceTask;
import com.quasavex.nuke.common.module.performance.Tracing;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.quasavex.nuke.common.tracking.Tracker;
import com.quasavex.nuke.common.tracking.support.Trackers;
import com.quasavex.nuke.common.tracking.support.TrackingCallback;
import com.quasavex.nuke.common.tracking.support.TrackingTemplate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class RetrieveTaskExecutor implements IRetrieveTaskExecutor {
    private static final Logger log = LoggerFactory.getLogger(RetrieveTaskExecutor.class);
    /**
     * Used only when setRetrieveChangesBatchSize is not called.
     */
    private static final int DEFAULT_BATCH_SIZE = 100;
    /**
     * Upper bound on tasks per batch in split. The size check runs after each insertion, so a
     * value of zero or below gives batches of one task each.
     */
    private int retrieveChangesBatchSize = DEFAULT_BATCH_SIZE;
    protected ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;
    protected IRetrieveTaskExecuteManagerFactory retrieveTaskExecuteManagerFactory;
    protected IRetrieveTargetGetter retrieveTargetGetter;
    protected IRetrieveTaskConvertor retrieveTaskConvertor;
    protected IRetrieveService retrieveService;
    private Tracing tracing;

    @Override
    public void execute(Collection<IRetrieveTask> tasks) {
        // Filtering must come first so that tasks still running from an earlier call are not
        // submitted twice.
        List<Entry<RetrieveTarget, Map<String, IRetrieveTask>>> splitTasks = split(filterExecutingTasks(tasks));
        PerfTracer.get().count("split.group", splitTasks.size());
        for (Entry<RetrieveTarget, Map<String, IRetrieveTask>> each : splitTasks) {
            // The manager is chosen by the target's supplier code, so batches of one supplier
            // share a manager.
            retrieveTaskExecuteManagerFactory.getTaskManager(each.getKey().getSupplierCode()).submit(
                newRetrieveChangesTask(each.getKey(), each.getValue()));
        }
    }

    protected Task<Entry<RetrieveTarget, List<IRetrieveTask>>, Void> newRetrieveChangesTask(
                    final RetrieveTarget retrieveTarget, final Map<String, IRetrieveTask> tasks) {
        // The key is what filterExecutingTasks later reads to learn which tasks are running. The
        // task list is copied here, before buildCriterias removes retrieve-all tasks from the map,
        // so the key still lists every task in the batch.
        final Entry<RetrieveTarget, List<IRetrieveTask>> key = Maps.immutableEntry(retrieveTarget.clone(), Lists.newArrayList(tasks.values()));
        return new TraceTask<Entry<RetrieveTarget, List<IRetrieveTask>>, Void>(new Task<Entry<RetrieveTarget, List<IRetrieveTask>>, Void>() {
            @Override
            public Void call() throws Exception {
                return new TrackingTemplate("RetrieveChange").execute(new TrackingCallback<Void>() {
                    @Override
                    public Void doInTracker(Tracker tracker) {
                        return new PerfTemplate("RetrieveChange", NukePerfErrorTracer.defaultInstance())
                            .invoke(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    try {
                                        // Failures are logged and rethrown rather than swallowed,
                                        // so the perf and tracking templates around this call
                                        // receive the exception.
                                        retrieveChanges(retrieveTarget, tasks);
                                    } catch (Exception e) {
                                        log.error("Retrieve changes failed", e);
                                        throw e;
                                    }
                                    return null;
                                }
                            });
                    }
                });
            }

            @Override
            public Entry<RetrieveTarget, List<IRetrieveTask>> getKey() {
                return key;
            }

            public int getPriority() {
                // Every batch from this executor gets the same priority, so priority does not
                // order one batch before another.
                return 5;
            }
        }, getClass().getName() + ".retrieveChanges", tracing);
    }

    protected void retrieveChanges(RetrieveTarget retrieveTarget, Map<String, IRetrieveTask> tasks) {
        Trackers.getTracker().info(
            "Retrieve changes from [" + retrieveTarget.getAddress() + "] of supplier ["
                            + retrieveTarget.getSupplierCode() + "]");
        PerfTracer.get().message("supplier", retrieveTarget.getSupplierCode());
        PerfTracer.get().message("address", retrieveTarget.getAddress());
        // This call also removes retrieve-all tasks from the map and persists them itself. If
        // nothing is left, the method returns before the service call, and the remaining tasks
        // keep their old retrieved time.
        List<RetrieveChangeCriteria> criterias = buildCriterias(tasks);
        if (CollectionUtils.isEmpty(criterias)) {
            return;
        }
        // The time is taken before the remote call, so the retrieved time stored at the end marks
        // when the request began, not when it finished.
        DateTime fireTime = new DateTime();
        List<ARIChange> changes = retrieveService.retrieveChanges(retrieveTarget, criterias);
        List<IUpdateTask> updateTasks = Lists.newArrayList();
        // The copy lets matched tasks be removed while the map itself stays whole for the
        // updateRetrievedTime call at the end.
        Map<String, IRetrieveTask> cloneTasks = Maps.newHashMap(tasks);
        if (CollectionUtils.isNotEmpty(changes)) {
            PerfTracer.get().count("change.hotels", changes.size());
            for (ARIChange change : changes) {
                // The lookup key is the target's supplier code followed by the change's hotel
                // code. This matches the supplier-plus-hotel key that group builds from each task.
                IRetrieveTask retrieveTask = cloneTasks.get(retrieveTarget.getSupplierCode() + change.getHotelCode());
                String taskDescription = toString(retrieveTask);
                PerfTracer.get().message(
                    "criteria." + taskDescription,
                    change.getDateSpan().getStart() + "~" + change.getDateSpan().getEnd());
                Trackers.getTracker().info(
                    "Get changed date range [" + change.getDateSpan().getStart() + "~"
                                    + change.getDateSpan().getEnd() + "] on [" + taskDescription + "]");
                IUpdateTask updateTask = buildUpdateTask(retrieveTask, change);
                updateTasks.add(updateTask);
                // Removing the matched task leaves in the copy only the tasks with no reported
                // change, and the loop below logs those.
                cloneTasks.remove(retrieveTarget.getSupplierCode() + change.getHotelCode());
            }
            taskRepository.persistent(updateTasks);
        } else {
            PerfTracer.get().count("change.hotels", 0);
        }
        for (IRetrieveTask retrieveTask : cloneTasks.values()) {
            String taskDescription = toString(retrieveTask);
            PerfTracer.get().message("criteria." + taskDescription, "NoChange");
            Trackers.getTracker().info("No change on [" + taskDescription + "]");
        }
        // Every task left in the batch is stamped with the same time, whether or not it had a
        // change.
        taskRepository.updateRetrievedTime(tasks.values(), fireTime);
    }

    /**
     * The convertor creates the update task, and the change's date span then replaces its start
     * and end.
     */
    protected IUpdateTask buildUpdateTask(IRetrieveTask retrieveTask, ARIChange change) {
        IUpdateTask updateTask = retrieveTaskConvertor.toUpdateTask(retrieveTask);
        updateTask.setStart(change.getDateSpan().getStart());
        updateTask.setEnd(change.getDateSpan().getEnd());
        return updateTask;
    }

    /**
     * Tasks whose retrieve type the convertor reports as All bypass the service. Each is removed
     * from the passed map through the iterator, so the caller's map changes. Its retrieved time is
     * set to now, and it is persisted directly as an update task. For example, in a batch of three
     * with one All task, one update task is persisted and only two tasks reach doBuildCriterias.
     */
    @PerfDuration(action = "build", target = "Criteria")
    protected List<RetrieveChangeCriteria> buildCriterias(Map<String, IRetrieveTask> tasks) {
        List<IRetrieveTask> retrieveAllTasks = Lists.newArrayList();
        List<IUpdateTask> updateTasks = Lists.newArrayList();
        Iterator<Entry<String, IRetrieveTask>> it = tasks.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, IRetrieveTask> entry = it.next();
            IRetrieveTask retrieveTask = entry.getValue();
            if (retrieveTaskConvertor.isRetrieveAll(retrieveTask)) {
                Trackers.getTracker().warn(
                    "The retrieve type of task [" + toString(retrieveTask)
                                    + "] is All and submitted into UpdateTask");
                retrieveAllTasks.add(retrieveTask);
                updateTasks.add(retrieveTaskConvertor.toUpdateTask(retrieveTask));
                it.remove();
            }
        }
        if (CollectionUtils.isNotEmpty(retrieveAllTasks)) {
            taskRepository.updateRetrievedTime(retrieveAllTasks, new DateTime());
        }
        if (CollectionUtils.isNotEmpty(updateTasks)) {
            taskRepository.persistent(updateTasks);
        }
        return doBuildCriterias(tasks);
    }

    /**
     * This is an override point. By default the convertor turns the remaining tasks into criteria.
     */
    protected List<RetrieveChangeCriteria> doBuildCriterias(Map<String, IRetrieveTask> tasks) {
        return retrieveTaskConvertor.toCriterias(tasks.values());
    }

    /**
     * For example, with a batch size of 100, a target holding 250 distinct supplier-plus-hotel
     * keys yields batches of 100, 100 and 50. A key with two tasks puts one task in a batch and
     * the other in a later batch, so no batch holds two tasks for the same hotel. Empty input
     * returns an empty list without calling the target getter.
     */
    protected List<Entry<RetrieveTarget, Map<String, IRetrieveTask>>> split(List<IRetrieveTask> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return Lists.newArrayList();
        }
        Map<RetrieveTarget, Multimap<String, IRetrieveTask>> groupRetrieveTasks = group(tasks);
        List<Entry<RetrieveTarget, Map<String, IRetrieveTask>>> result = Lists.newArrayList();
        Iterator<Entry<RetrieveTarget, Multimap<String, IRetrieveTask>>> it = groupRetrieveTasks.entrySet().iterator();
        while (it.hasNext()) {
            Entry<RetrieveTarget, Multimap<String, IRetrieveTask>> entry = it.next();
            RetrieveTarget retrieveTarget = entry.getKey();
            // The multimap is copied because entries are removed as they are placed, and the
            // grouped map must not be changed.
            Multimap<String, IRetrieveTask> retrieveTasksByHotel = HashMultimap.create(entry.getValue());
            while (!retrieveTasksByHotel.isEmpty()) {
                Map<String, IRetrieveTask> retrieveTasks = Maps.newHashMap();
                Iterator<Entry<String, IRetrieveTask>> iterator = retrieveTasksByHotel.entries().iterator();
                while (iterator.hasNext()) {
                    Entry<String, IRetrieveTask> next = iterator.next();
                    String supplierAndhotelCode = next.getKey();
                    // A second task for a key already in this batch is skipped but stays in the
                    // multimap for a later pass.
                    if (retrieveTasks.containsKey(supplierAndhotelCode)) {
                        continue;
                    }
                    IRetrieveTask retrieveTask = next.getValue();
                    retrieveTasks.put(supplierAndhotelCode, retrieveTask);
                    iterator.remove();
                    // Stopping here leaves the unvisited entries for the next pass. Each pass
                    // removes at least its first entry, so the outer loop ends.
                    if (retrieveTasks.size() >= retrieveChangesBatchSize) {
                        break;
                    }
                }
                // The target instance is shared across all batches made from the same group.
                result.add(Maps.immutableEntry(retrieveTarget, retrieveTasks));
            }
        }
        log.info("Split [{}] tasks to [{}] groups", tasks.size(), result.size());
        return result;
    }

    /**
     * Only tasks present in the getter's returned map are grouped; any task the getter leaves out
     * drops out of execution. Targets are hash-map keys, so equal targets share one group.
     */
    protected Map<RetrieveTarget, Multimap<String, IRetrieveTask>> group(List<IRetrieveTask> tasks) {
        Map<RetrieveTarget, Multimap<String, IRetrieveTask>> groupRetrieveTasks = Maps.newHashMap();
        Map<IRetrieveTask, RetrieveTarget> retrieveTargets = retrieveTargetGetter.getRetrieveTargets(tasks);
        Iterator<Entry<IRetrieveTask, RetrieveTarget>> it = retrieveTargets.entrySet().iterator();
        while (it.hasNext()) {
            Entry<IRetrieveTask, RetrieveTarget> entry = it.next();
            IRetrieveTask retrieveTask = entry.getKey();
            RetrieveTarget retrieveTarget = entry.getValue();
            Multimap<String, IRetrieveTask> retrieveTasksByHotel = groupRetrieveTasks.get(retrieveTarget);
            if (retrieveTasksByHotel == null) {
                // A HashMultimap keeps several tasks under one supplier-plus-hotel key, which
                // split later separates into different batches.
                retrieveTasksByHotel = HashMultimap.create();
                groupRetrieveTasks.put(retrieveTarget, retrieveTasksByHotel);
            }
            retrieveTasksByHotel.put(retrieveTask.getSupplierCode() + retrieveTask.getHotelCode(), retrieveTask);
        }
        return groupRetrieveTasks;
    }

    /**
     * Builds a map from task identity to execution status over every task-status entry of every
     * manager, reading task lists from the keys built in newRetrieveChangesTask. If an identity
     * appears in more than one status entry, the one visited last wins.
     */
    protected List<IRetrieveTask> filterExecutingTasks(Collection<IRetrieveTask> tasks) {
        Map<Object, ExecuteStatus> submittedTaskStatus = Maps.newHashMap();
        Map<String, Collection<? extends TaskStatus<Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>> executingTasks = retrieveTaskExecuteManagerFactory.getTasksStatus();
        Iterator<Entry<String, Collection<? extends TaskStatus<Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>>> iterator = executingTasks
                        .entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Collection<? extends TaskStatus<Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>> entry = iterator
                            .next();
            Iterator<? extends TaskStatus<Entry<RetrieveTarget, List<IRetrieveTask>>, ?>> it = entry.getValue().iterator();
            while (it.hasNext()) {
                TaskStatus<Entry<RetrieveTarget, List<IRetrieveTask>>, ?> executingTaskStatus = it.next();
                ExecuteStatus status = executingTaskStatus.getStatus();
                for (IRetrieveTask executingTask : executingTaskStatus.getTask().getKey().getValue()) {
                    submittedTaskStatus.put(executingTask.getIdentity(), status);
                }
            }
        }
        List<IRetrieveTask> leftTasks = Lists.newArrayList();
        for (IRetrieveTask each : tasks) {
            ExecuteStatus status = submittedTaskStatus.get(each.getIdentity());
            log.debug("The status of task [{}] is {}", toString(each), status);
            // Tasks with no recorded status or with a status that is not running are kept.
            // Finished or failed earlier runs therefore do not block a new submission.
            if (status == null || !status.isRunning()) {
                leftTasks.add(each);
            }
        }
        // The first count is the number of tasks filtered out as running.
        log.info("Filter [{}] executing tasks and left [{}] tasks to execute", tasks.size() - leftTasks.size(),
            leftTasks.size());
        return leftTasks;
    }

    /**
     * The output looks like supplier-hotel-type-since[start~end]-retrieveType followed directly by
     * the request categories. Null fields are appended as "null".
     */
    protected String toString(IRetrieveTask task) {
        StringBuilder builder = new StringBuilder();
        return builder.append(task.getSupplierCode()).append("-").append(task.getHotelCode()).append("-")
            .append(task.getType()).append("-").append(task.getSince()).append("[").append(task.getStart()).append("~")
            .append(task.getEnd()).append("]").append("-").append(task.getRetrieveType())
            .append(task.getRequestCategories()).toString();
    }

    @Required
    public void setTaskRepository(ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    /**
     * The value is only logged, with no check; see the field for what zero or a negative value
     * does.
     */
    public void setRetrieveChangesBatchSize(int retrieveChangesBatchSize) {
        log.info("Set retrieve changes batch size to [" + retrieveChangesBatchSize + "]");
        this.retrieveChangesBatchSize = retrieveChangesBatchSize;
    }

    @Required
    public void setRetrieveTaskExecuteManagerFactory(
                    IRetrieveTaskExecuteManagerFactory retrieveTaskExecuteManagerFactory) {
        this.retrieveTaskExecuteManagerFactory = retrieveTaskExecuteManagerFactory;
    }

    @Required
    public void setRetrieveTargetGetter(IRetrieveTargetGetter retrieveTargetGetter) {
        this.retrieveTargetGetter = retrieveTargetGetter;
    }

    @Required
    public void setRetrieveTaskConvertor(IRetrieveTaskConvertor retrieveTaskConvertor) {
        this.retrieveTaskConvertor = retrieveTaskConvertor;
    }

    @Required
    public void setRetrieveService(IRetrieveService retrieveService) {
        this.retrieveService = retrieveService;
    }

    public void setTracing(Tracing tracing) {
        this.tracing = tracing;
    }
}
