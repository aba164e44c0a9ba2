/*
 * Turns a batch of hotel change tasks into fetch tasks. Tasks whose retrieve type is all are
 * pulled out first and converted straight into fetch-all tasks. The rest are merged into groups,
 * and each group is submitted to the task execute manager as its own task. Running a group queries
 * the hotel change service once with criteria built from the whole group, creates fetch-change
 * tasks only for tasks whose data type changed at their hotel, marks those hotel change tasks as
 * processing, and stamps every task in the group with the time the query started.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.executor;

import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.storage3v2.proxy.HotelChangeService;
import com.quasavex.nuke.common.adapter.storage3v2.task.HotelChangeTaskConvertor;
import com.quasavex.nuke.common.adapter.storage3v2.task.HotelChangeTaskMerger;
import com.quasavex.nuke.common.adapter.storage3v2.task.HotelDateSpanKey;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.FetchTaskService;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.HotelChangeTaskService;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;
import com.quasavex.nuke.common.module.performance.TraceTask;
import com.quasavex.nuke.common.module.performance.Tracing;
import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.quasavex.nuke.common.tracking.Tracker;
import com.quasavex.nuke.common.tracking.support.Trackers;
import com.quasavex.nuke.common.tracking.support.TrackingCallback;
import com.quasavex.nuke.common.tracking.support.TrackingTemplate;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeCriterionDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeDTO;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRS;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class HotelChangeTaskExecutorImpl implements HotelChangeTaskExecutor {
    private static final Logger log = LoggerFactory.getLogger(HotelChangeTaskExecutorImpl.class);

    private HotelChangeService hotelChangeService;
    private HotelChangeTaskService<IHotelChangeTask> hotelChangeTaskService;
    private FetchTaskService<IFetchTask> fetchTaskSerivce;
    private HotelChangeTaskConvertor hotelChangeTaskConvertor;
    private HotelChangeTaskMerger hotelChangeTaskMerger;
    /**
     * Runs the per-group tasks; each submitted task is keyed by the flat list of hotel change
     * tasks it covers.
     */
    private TaskExecuteManager<List<IHotelChangeTask>> taskExecuteManager;
    /**
     * Source of fire times; starts as a new DateGenerator and can be replaced through its setter.
     */
    private DateGenerator dateGenerator = new DateGenerator();
    private Tracing tracing;

    @Override
    public void execute(Collection<IHotelChangeTask> tasks) {
        // Must run before merging: it removes retrieve-all tasks from the given collection, which
        // must therefore support iterator removal, so the merger sees only change-query tasks.
        filterRetrieveAllTasks(tasks);
        List<Map<HotelDateSpanKey, Map<String, IHotelChangeTask>>> mergedTasks = hotelChangeTaskMerger.merge(tasks);
        // Counts groups, not tasks.
        PerfTracer.get().count("merged.Tasks", mergedTasks.size());
        for (Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> each : mergedTasks) {
            // Each group becomes one task and, when run, one hotel change query.
            taskExecuteManager.submit(newRetrieveChangesTask(each));
        }
    }

    /**
     * Splits off retrieve-all tasks: each is converted to a fetch-all task and removed from the
     * caller's collection, then the fetch tasks are saved in one call and the removed tasks get
     * their retrieved time set. Example: three tasks, one of them retrieve-all, give one saved
     * fetch task, one retrieved-time update and two tasks left for merging.
     */
    protected void filterRetrieveAllTasks(Collection<IHotelChangeTask> tasks) {
        // Captured before the loop, so every retrieve-all task in the batch shares one retrieved
        // time.
        DateTime fireTime = dateGenerator.getDateTime();
        List<IHotelChangeTask> retrieveAllTasks = Lists.newArrayList();
        List<IFetchTask> fetchTasks = Lists.newArrayList();
        for (Iterator<IHotelChangeTask> it = tasks.iterator(); it.hasNext(); ) {
            IHotelChangeTask hotelChangeTask = it.next();
            if (hotelChangeTaskConvertor.isRetrieveAll(hotelChangeTask)) {
                Trackers.getTracker().warn("The retrieve type of task [" + toString(hotelChangeTask) + "] is All and submitted into UpdateTask");
                fetchTasks.add(hotelChangeTaskConvertor.toFetchAllTask(hotelChangeTask));
                retrieveAllTasks.add(hotelChangeTask);
                it.remove();
            }
        }
        // Both saves are skipped when no task is retrieve-all, so such a batch makes no repository
        // calls here.
        if (CollectionUtils.isNotEmpty(fetchTasks)) {
            fetchTaskSerivce.persistent(fetchTasks);
        }
        if (CollectionUtils.isNotEmpty(retrieveAllTasks)) {
            hotelChangeTaskService.updateRetrievedTime(retrieveAllTasks, fireTime);
        }
    }

    /**
     * Wraps one group in layers: a TraceTask named after this class's retrieveChanges, then a
     * tracking context and a perf timer, both named RetrieveHotelChange. Errors from
     * retrieveChanges are logged and rethrown, so every layer sees the failure.
     */
    protected Task<List<IHotelChangeTask>, Void> newRetrieveChangesTask(final Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> tasks) {
        // Flattens the group's inner maps into one list, built once here and returned by getKey on
        // each call.
        final List<IHotelChangeTask> key = Lists.newArrayList();
        for (Map<String, IHotelChangeTask> each : tasks.values()) {
            key.addAll(each.values());
        }
        return (Task) new TraceTask(
                new Task<List<IHotelChangeTask>, Void>() {
                    @Override
                    public Void call() throws Exception {
                        return new TrackingTemplate("RetrieveHotelChange").execute(new TrackingCallback<Void>() {
                            @Override
                            public Void doInTracker(Tracker tracker) {
                                return new PerfTemplate("RetrieveHotelChange", NukePerfErrorTracer.defaultInstance()).invoke(new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        try {
                                            retrieveChanges(tasks);
                                            return null;
                                        } catch (Exception e) {
                                            log.error("Retrieve hotel changes failed", e);
                                            throw e;
                                        }
                                    }
                                });
                            }
                        });
                    }

                    // Fixed priority shared by every retrieve-changes task.
                    public int getPriority() {
                        return 5;
                    }

                    @Override
                    public List<IHotelChangeTask> getKey() {
                        return key;
                    }
                },
                getClass().getName() + ".retrieveChanges",
                tracing);
    }

    /**
     * Queries changes for one group and turns them into fetch tasks. Returns early, without any
     * retrieved-time update, when the converter yields no criteria or the service answers null or
     * with no hotel changes.
     */
    protected void retrieveChanges(Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> tasks) {
        List<HotelChangeCriterionDTO> hotelChangeCriterias = hotelChangeTaskConvertor.toCriterions(tasks);
        if (CollectionUtils.isEmpty(hotelChangeCriterias)) {
            return;
        }
        // Taken before the remote call, so the stored retrieved time is when the query was sent,
        // not when it answered.
        DateTime fireTime = dateGenerator.getDateTime();
        HotelChangeRS hotelChange = hotelChangeService.getHotelChange(hotelChangeCriterias);
        if (hotelChange == null || CollectionUtils.isEmpty(hotelChange.getHotelChangesList())) {
            return;
        }

        // Indexes the response by hotel code; if two entries share a code, the later one wins.
        Map<String, HotelChangeDTO> hotelChangeMap = Maps.newHashMap();
        for (HotelChangeDTO hotelChangeDTO : hotelChange.getHotelChangesList()) {
            hotelChangeMap.put(hotelChangeDTO.getHotelCode(), hotelChangeDTO);
        }

        List<IFetchTask> fetchTasks = Lists.newArrayList();
        for (Map.Entry<HotelDateSpanKey, Map<String, IHotelChangeTask>> entry : tasks.entrySet()) {
            HotelDateSpanKey hotelDateSpanKey = entry.getKey();
            HotelChangeDTO hotelChangeDTO = hotelChangeMap.get(hotelDateSpanKey.getHotelCode());
            // A hotel absent from the response gets no fetch tasks, but its tasks still get the
            // retrieved time below.
            if (hotelChangeDTO == null) {
                continue;
            }
            for (IHotelChangeTask hotelChangeTask : entry.getValue().values()) {
                // Each task is checked against its own data type, so at one hotel a Rate task may
                // get a fetch task while an Avail task does not.
                if (isChanged(hotelChangeDTO, hotelChangeTask)) {
                    fetchTasks.add(hotelChangeTaskConvertor.toFetchChangeTask(hotelChangeTask));
                }
            }
        }
        PerfTracer.get().count("fetch.task", fetchTasks.size());
        // Fetch tasks are saved before their hotel change tasks are marked processing. The ids
        // come from each fetch task's link to its hotel change task, cast to Long, and the set
        // drops repeats.
        if (CollectionUtils.isNotEmpty(fetchTasks)) {
            fetchTaskSerivce.persistent(fetchTasks);
            Set<Long> ids = Sets.newHashSet();
            for (IFetchTask fetchTask : fetchTasks) {
                ids.add((Long) fetchTask.getHotelChangeTaskIdentity());
            }
            hotelChangeTaskService.markAsProcessing(ids);
        }

        // Every task in the group gets the fire time, whether it changed or not.
        List<IHotelChangeTask> hotelChangeTasks = Lists.newArrayList();
        for (Map<String, IHotelChangeTask> each : tasks.values()) {
            hotelChangeTasks.addAll(each.values());
        }
        hotelChangeTaskService.updateRetrievedTime(hotelChangeTasks, fireTime);
    }

    /**
     * Maps the task's data type to the matching flag of the response: Avail to avail status, Rate
     * to rate, Inventory to inventory. Any other type, null included, is logged and counted as
     * unchanged.
     */
    protected boolean isChanged(HotelChangeDTO hotelChangeDTO, IHotelChangeTask hotelChangeTask) {
        String type = hotelChangeTask.getType();
        if ("Avail".equals(type)) {
            return hotelChangeDTO.getAvailStatusHasChanged();
        } else if ("Rate".equals(type)) {
            return hotelChangeDTO.getRateHasChanged();
        } else if ("Inventory".equals(type)) {
            return hotelChangeDTO.getInventoryHasChanged();
        }

        log.error("Don't support task type[" + type + "] of HotelChangeTask[" + hotelChangeTask.getIdentity() + "], HotelCode[" + hotelChangeTask.getHotelCode() + "]");
        return false;
    }

    /**
     * Used only in the tracker warning for retrieve-all tasks, so overriding it changes only that
     * text.
     */
    protected String toString(IHotelChangeTask hotelChangeTask) {
        return hotelChangeTask.toString();
    }

    @Required
    public void setHotelChangeService(HotelChangeService hotelChangeService) {
        this.hotelChangeService = hotelChangeService;
    }

    @Required
    public void setFetchTaskSerivce(FetchTaskService<IFetchTask> fetchTaskSerivce) {
        this.fetchTaskSerivce = fetchTaskSerivce;
    }

    @Required
    public void setHotelChangeTaskConvertor(HotelChangeTaskConvertor hotelChangeTaskConvertor) {
        this.hotelChangeTaskConvertor = hotelChangeTaskConvertor;
    }

    @Required
    public void setHotelChangeTaskService(HotelChangeTaskService<IHotelChangeTask> hotelChangeTaskService) {
        this.hotelChangeTaskService = hotelChangeTaskService;
    }

    @Required
    public void setTaskExecuteManager(TaskExecuteManager<List<IHotelChangeTask>> taskExecuteManager) {
        this.taskExecuteManager = taskExecuteManager;
    }

    @Required
    public void setHotelChangeTaskMerger(HotelChangeTaskMerger hotelChangeTaskMerger) {
        this.hotelChangeTaskMerger = hotelChangeTaskMerger;
    }

    /**
     * Not marked required, unlike the other collaborators; the value goes as it is to every
     * TraceTask.
     */
    public void setTracing(Tracing tracing) {
        this.tracing = tracing;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }
}
