/*
 * Runs one scheduling pass over the active update tasks. It loads them from the repository and
 * keeps only the highest-priority task among those that would request the same data. The others
 * are recorded as ignored, and each survivor is handed to the update task executor through a
 * concurrent execute manager. UpdateTaskKey equality decides which tasks count as the same
 * request. Each submission is timed, and failures are counted and traced on the PerfTracer that
 * was current when execute started. The repository and executor must be injected before execute
 * runs; the execute manager has a default.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTaskExecutor;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;
import com.quasavex.nuke.common.module.concurrent.ThreadPoolTaskExecuteManager;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class UpdateScheduler extends AbstractScheduler {

    private static final Logger log = LoggerFactory.getLogger(UpdateScheduler.class);

    /**
     * Source of the active update tasks and the place where ignored duplicates are saved; must be
     * injected.
     */
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;

    private IUpdateTaskExecutor updateTaskExecutor;

    /**
     * Default manager that runs the wrapped submissions; setExecuteManager can replace it.
     */
    private TaskExecuteManager<Object> executeManager = new ThreadPoolTaskExecuteManager(10, "UpdateTaskSubmitThread");

    @Override
    public void execute() {
        final List<IUpdateTask> tasks = taskRepository.getActiveUpdateTasks();
        // The count is recorded before the empty check, so a pass over an empty list still reports
        // a total of zero.
        PerfTracer.get().count("total.task", tasks.size());
        if (CollectionUtils.isEmpty(tasks)) {
            log.info("No active update tasks to execute");
            return;
        }

        Collection<Task<Object, Void>> updateTasks = Lists.newArrayList();
        // Must run before the loop. It rewrites tasks in place to hold only the survivors, and it
        // returns the losers already marked Ignore, so they are saved here and never submitted.
        Collection<IUpdateTask> duplicateTasks = this.filterDuplicateTasks(tasks);
        this.taskRepository.persistent(duplicateTasks);

        // Fetched once on the calling thread and captured, so code running on the manager's
        // threads reports to this same tracer instance.
        final PerfTracer perfTracer = PerfTracer.get();
        // The order here is that of the HashMap values copied in by filterDuplicateTasks, not the
        // repository order.
        for (final IUpdateTask task : tasks) {
            updateTasks.add(new Task<Object, Void>() {

                @Override
                public Void call() throws Exception {
                    // Wraps the single submission in a timed section recorded under req and Dwarf.
                    return perfTracer.duration("req", "Dwarf", new Callable<Void>() {

                        @Override
                        public Void call() throws Exception {
                            try {
                                updateTaskExecutor.submit(task);
                            } catch (Exception e) {
                                perfTracer.count("fail.task", 1);
                                Entry<String, String> errorEntry = new NukePerfErrorTracer().buildErrorEntry(e);
                                if (errorEntry != null) {
                                    perfTracer.error(errorEntry.getKey(), errorEntry.getValue());
                                }
                                log.error("Submit task [" + task + "] to agent failed", e);
                                throw e;
                            }
                            return null;
                        }
                    }, true);
                }

                // Exposes the update task's priority and identity to the execute manager.
                public int getPriority() {
                    return task.getPriority();
                }

                @Override
                public Object getKey() {
                    return task.getIdentity();
                }
            });
        }

        // Hands every wrapped submission to the manager in one call.
        this.executeManager.invokeAll(updateTasks);
    }

    /**
     * Groups tasks by UpdateTaskKey and keeps, per group, the first task with the highest
     * priority; a later task replaces the kept one only when its priority is strictly greater.
     * Example with one key: for A(1), B(5), C(5), B replaces A because 1 < 5, while C does not
     * because 5 < 5 is false. A and C are marked Ignore and returned, and the input list ends up
     * holding one task per key.
     */
    protected Collection<IUpdateTask> filterDuplicateTasks(List<IUpdateTask> tasks) {
        // Keeps every task per key in input order, so each loser can be found afterwards.
        ListMultimap<UpdateTaskKey, IUpdateTask> groupUpdateTasks = ArrayListMultimap.create();
        Map<UpdateTaskKey, IUpdateTask> highPriorityTasks = Maps.newHashMap();
        for (IUpdateTask each : tasks) {
            UpdateTaskKey key = new UpdateTaskKey(each);
            groupUpdateTasks.put(key, each);
            if (!highPriorityTasks.containsKey(key)
                    || highPriorityTasks.get(key).getPriority().intValue() < each.getPriority()) {
                highPriorityTasks.put(key, each);
            }
        }

        List<IUpdateTask> duplicateTasks = Lists.newArrayList();
        for (Entry<UpdateTaskKey, Collection<IUpdateTask>> entry : groupUpdateTasks.asMap().entrySet()) {
            IUpdateTask highPriorityTask = highPriorityTasks.get(entry.getKey());
            for (IUpdateTask each : entry.getValue()) {
                // Reference comparison, because the kept task is the exact instance stored in
                // highPriorityTasks; equal-looking tasks in the same group are still ignored.
                if (each != highPriorityTask) {
                    each.setStatus(Status.Ignore);
                    duplicateTasks.add(each);
                }
            }
        }

        // Replaces the caller's list contents, so the list passed in must be mutable.
        tasks.clear();
        tasks.addAll(highPriorityTasks.values());
        return duplicateTasks;
    }

    @Required
    public void setTaskRepository(ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    @Required
    public void setUpdateTaskExecutor(IUpdateTaskExecutor updateTaskExecutor) {
        this.updateTaskExecutor = updateTaskExecutor;
    }

    public void setExecuteManager(TaskExecuteManager<Object> executeManager) {
        this.executeManager = executeManager;
    }

    /**
     * Identity of what an update task would fetch; tasks with equal keys are treated as duplicates
     * of one another.
     */
    protected static class UpdateTaskKey {

        private String supplierCode;

        private String hotelCode;

        private LocalDate start;

        private LocalDate end;

        /**
         * Set only for tasks of type Change, so for other types differing since values do not
         * split a group.
         */
        private DateTime since;

        private RetrieveType retrieveType;

        /**
         * The constructor overwrites this initial empty set with the task's own set; equals and
         * hashCode both tolerate null here.
         */
        private Set<String> requestCategories = Sets.newHashSet();

        private Properties properties;

        public UpdateTaskKey(IUpdateTask task) {
            this.supplierCode = task.getSupplierCode();
            this.hotelCode = task.getHotelCode();
            this.start = task.getStart();
            this.end = task.getEnd();
            if ("Change".equals(task.getType())) {
                this.since = task.getSince();
            }
            this.retrieveType = task.getRetrieveType();
            this.requestCategories = task.getRequestCategories();
            this.properties = task.getProperties();
        }

        /**
         * Combines the same eight fields that equals compares, so equal keys hash alike; a null
         * field contributes 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.end == null) ? 0 : this.end.hashCode());
            result = prime * result + ((this.hotelCode == null) ? 0 : this.hotelCode.hashCode());
            result = prime * result + ((this.properties == null) ? 0 : this.properties.hashCode());
            result = prime * result + ((this.requestCategories == null) ? 0 : this.requestCategories.hashCode());
            result = prime * result + ((this.retrieveType == null) ? 0 : this.retrieveType.hashCode());
            result = prime * result + ((this.since == null) ? 0 : this.since.hashCode());
            result = prime * result + ((this.start == null) ? 0 : this.start.hashCode());
            result = prime * result + ((this.supplierCode == null) ? 0 : this.supplierCode.hashCode());
            return result;
        }

        /**
         * Exact class comparison means a subclass instance never equals a plain UpdateTaskKey;
         * retrieveType is compared with == rather than equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            UpdateTaskKey other = (UpdateTaskKey) obj;
            if (this.end == null) {
                if (other.end != null) {
                    return false;
                }
            } else if (!this.end.equals(other.end)) {
                return false;
            }
            if (this.hotelCode == null) {
                if (other.hotelCode != null) {
                    return false;
                }
            } else if (!this.hotelCode.equals(other.hotelCode)) {
                return false;
            }
            if (this.properties == null) {
                if (other.properties != null) {
                    return false;
                }
            } else if (!this.properties.equals(other.properties)) {
                return false;
            }
            if (this.requestCategories == null) {
                if (other.requestCategories != null) {
                    return false;
                }
            } else if (!this.requestCategories.equals(other.requestCategories)) {
                return false;
            }
            if (this.retrieveType != other.retrieveType) {
                return false;
            }
            if (this.since == null) {
                if (other.since != null) {
                    return false;
                }
            } else if (!this.since.equals(other.since)) {
                return false;
            }
            if (this.start == null) {
                if (other.start != null) {
                    return false;
                }
            } else if (!this.start.equals(other.start)) {
                return false;
            }
            if (this.supplierCode == null) {
                if (other.supplierCode != null) {
                    return false;
                }
            } else if (!this.supplierCode.equals(other.supplierCode)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("UpdateTaskKey [supplierCode=");
            builder.append(this.supplierCode);
            builder.append(", hotelCode=");
            builder.append(this.hotelCode);
            builder.append(", start=");
            builder.append(this.start);
            builder.append(", end=");
            builder.append(this.end);
            builder.append(", since=");
            builder.append(this.since);
            builder.append(", retrieveType=");
            builder.append(this.retrieveType);
            builder.append(", requestCategories=");
            builder.append(this.requestCategories);
            builder.append(", properties=");
            builder.append(this.properties);
            builder.append("]");
            return builder.toString();
        }
    }
}
