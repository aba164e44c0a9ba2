/*
 * Polls active retrieve tasks from the repository on a fixed schedule and turns them into remote
 * work on two task managers. Retrieve-all tasks go straight to the availability manager. The rest
 * are skipped if already inside a running changes batch, then grouped by supplier and hotel
 * address into capped batches for the changes manager. Each changes batch asks the remote side
 * which hotels changed, queues an availability retrieve-and-update per change, and marks unchanged
 * hotels successful at once. The repository records success or failure at each stage, and the
 * schedule starts in afterPropertiesSet only after the setters have run.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IAddressResourceService;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveTypeSetting;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateJobManager;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateService;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTaskConvertor;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.ISummaryService;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;
import com.quasavex.nuke.common.module.concurrent.ExecuteStatus;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.Task.TaskStatus;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;
import com.quasavex.nuke.common.module.performance.TraceRunnable;
import com.quasavex.nuke.common.module.performance.TraceTask;
import com.quasavex.nuke.common.module.performance.Tracing;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.SingleSession;
import com.quasavex.nuke.common.module.spring.annotation.TraceParameter;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

@TraceWatch
public class RetrieveUpdateJobManager implements IRetrieveUpdateJobManager, InitializingBean, DisposableBean {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    public static final String RETRIEVE_SCHEDULE = "RetrieveSchedule";

    /**
     * Stage label passed to taskRepository.fail when change retrieval fails or a hotel has no
     * address during batching.
     */
    public static final String RETRIEVE_CHANGES = "RetrieveChanges";

    /**
     * Stage label passed to taskRepository.fail when an individual availability
     * retrieve-and-update fails.
     */
    public static final String RETRIEVE_AVAILABILITY = "RetrieveAvailability";

    private static final int DEFAULT_BATCH_SIZE = 20;

    /**
     * Upper bound on hotels per changes batch, enforced in getFreeBatchTasks; with 0 or less the
     * size check never passes, so every task gets a batch of its own.
     */
    private int retrieveChangesBatchSize = DEFAULT_BATCH_SIZE;

    /**
     * Only Boolean.TRUE starts the scheduler; false or null leaves the job off and schedule stays
     * null.
     */
    private Boolean isRetrieve = false;

    /**
     * Seconds between scheduled runs of execute, so the default is 180 seconds.
     */
    private int period = 60 * 3;

    /**
     * Seconds before the first scheduled run.
     */
    private int initialDelay = 60;

    protected ITaskRepository<IRetrieveUpdateTask> taskRepository;

    protected IRetrieveTypeSetting retrieveTypeSetting;

    protected IRetrieveUpdateService retrieveUpdateService;

    protected IRetrieveUpdateTaskConvertor retrieveUpdateTaskConvertor;

    protected IAddressResourceService addressResouceService;

    /**
     * Keyed by the target plus the wrappers of its batch; filterRunningTasks reads these keys back
     * through getTasksStatus to find hotels already in flight.
     */
    protected TaskExecuteManager<Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>>> retrieveChangesManager;

    protected TaskExecuteManager<ImmutableRetrieveUpdateTaskWrapper> retrieveAvailabilityManager;

    protected Tracing tracing;

    private ScheduledExecutorService schedule;

    /**
     * Must produce the same summary that ImmutableRetrieveUpdateTaskWrapper exposes as
     * getImmutableSummary, otherwise filterRunningTasks never matches a running task.
     */
    protected ISummaryService summaryService = new SummaryService();

    @Override
    @SingleSession
    public void execute() {
        // The list must support Iterator.remove, because retrieve-all tasks are taken out of it
        // below.
        List<IRetrieveUpdateTask> tasks = taskRepository.getActiveTasks();
        if (CollectionUtils.isEmpty(tasks)) {
            log.info("No active tasks to execute");
            return;
        }
        log.info("Active task [" + tasks.size() + "]");
        // Stamps every active task, retrieve-all ones included, before any is filtered or
        // submitted.
        taskRepository.updateExecutedTime(tasks, new DateTime());

        Iterator<IRetrieveUpdateTask> it = tasks.iterator();
        while (it.hasNext()) {
            IRetrieveUpdateTask task = it.next();
            // Retrieve-all tasks skip change detection and are removed so they are not also
            // batched for retrieveChanges.
            if (retrieveUpdateTaskConvertor.isRetrieveAll(task)) {
                this.submitRetrieveUpdateTask(task);
                it.remove();
            }
        }
        // Drops tasks whose summary matches one still running in a changes batch, so the same
        // hotel is not polled twice at once.
        tasks = filterRunningTasks(tasks, retrieveChangesManager.getTasksStatus());

        List<Entry<RetrieveTarget, List<IRetrieveUpdateTask>>> batchTasks = split(tasks);
        log.info("Split active task [" + tasks.size() + "] to [" + batchTasks.size() + "]");
        for (Entry<RetrieveTarget, List<IRetrieveUpdateTask>> each : batchTasks) {
            // Each batch becomes one changes task; the call only queues it on the manager.
            retrieveChangesManager.submit(newRetrieveChangesTask(each.getKey(), each.getValue()));
        }
    }

    @Override
    @Perf(operation = "Retrieve&Update", errorTracer = RetrieveErrorTracer.class)
    @TraceParameter({ "supplierCode", "hotelCode", "type", "lastRetrievedTime", "startDay", "endDay" })
    public void executeRetrieveUpdateTask(IRetrieveUpdateTask task) {
        // A blank address throws; when called from newRetrieveUpdateTask the exception is caught
        // there, recorded as a RETRIEVE_AVAILABILITY failure and rethrown.
        String address = this.addressResouceService.getAddress(task.getSupplierCode(), task.getHotelCode());
        if (StringUtils.isBlank(address)) {
            throw new IllegalStateException("Address is not found by hotel [" + task.getHotelCode()
                    + "] of supplier [" + task.getSupplierCode() + "]");
        }
        log.info("Retrieve address [" + address + "] of hotel [" + task.getHotelCode() + "], supplier ["
                + task.getSupplierCode() + "]");
        RetrieveTarget retrieveTarget = new RetrieveTarget(task.getSupplierCode(), address);

        // The same criteria feeds both paths; only the service method differs.
        RetrieveChangeCriteria criteria = this.retrieveUpdateTaskConvertor.toCriteria(task);
        // retrieve daily when the type setting asks for it
        if (retrieveTypeSetting != null && retrieveTypeSetting.isRetrieveDaily(task)) {
            log.info("Retrieve daily by hotel [" + criteria.getHotelCode() + "] of supplier [" + task.getSupplierCode()
                    + "] with type [" + criteria.getType() + "] from [" + criteria.getSince() + "] within ["
                    + criteria.getDateSpan().getStart() + " ~ " + criteria.getDateSpan().getEnd() + "]");

            retrieveUpdateService.retrieveUpdateDaily(retrieveTarget, criteria);
        } else {
            log.info("Retrieve availability by hotel [" + criteria.getHotelCode() + "] of supplier ["
                    + task.getSupplierCode() + "] with type [" + criteria.getType() + "] from [" + criteria.getSince()
                    + "] within [" + criteria.getDateSpan().getStart() + " ~ " + criteria.getDateSpan().getEnd() + "]");

            // Also taken when no type setting is configured, so availability retrieval is the
            // default.
            retrieveUpdateService.retrieveUpdateAvailability(retrieveTarget, criteria);
        }
    }

    @Override
    @Perf(operation = "RetrieveChange", errorTracer = RetrieveErrorTracer.class)
    @TraceParameter({ "{0}.supplierCode", "{0}.address" })
    public void retrieveChanges(RetrieveTarget retrieveTarget, Collection<IRetrieveUpdateTask> retrieveTasks) {
        try {
            // Maps hotel code to task; if two tasks share a hotel code the later one wins.
            Map<String, IRetrieveUpdateTask> tasks = groupTask(retrieveTasks);
            // Captured before the remote call, so a hotel marked successful below carries the time
            // the query started, not when it ended.
            DateTime fireTime = new DateTime();
            List<ARIChange> changes = this.retrieveUpdateService.retrieveChanges(retrieveTarget,
                    this.toCriterias(retrieveTasks));

            Set<String> changedHotelCodes = Sets.newHashSet();
            if (CollectionUtils.isNotEmpty(changes)) {
                for (ARIChange change : changes) {
                    changedHotelCodes.add(change.getHotelCode());
                    // Each change queues its own availability task, so two changes for one hotel
                    // queue two tasks for it.
                    IRetrieveUpdateTask retrieveTask = tasks.get(change.getHotelCode());

                    this.retrieveAvailabilityManager.submit(newRetrieveUpdateTask(
                            new ImmutableRetrieveUpdateTaskWrapper(retrieveTask, summaryService)));
                }
            }

            // Only hotels with no reported change are marked successful here; changed hotels get
            // success or failure from their queued availability task.
            Iterator<Entry<String, IRetrieveUpdateTask>> it = tasks.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, IRetrieveUpdateTask> entry = it.next();
                if (!changedHotelCodes.contains(entry.getKey())) {
                    this.taskRepository.success(entry.getValue(), fireTime);
                }
            }
        } catch (RuntimeException e) {
            for (IRetrieveUpdateTask retrieveTask : retrieveTasks) {
                this.taskRepository.fail(retrieveTask, RETRIEVE_CHANGES, e);
            }
            throw e;
        }
    }

    @Override
    public void submitRetrieveUpdateTask(IRetrieveUpdateTask task) {
        // Queues without checking whether the same task is already waiting or running.
        ImmutableRetrieveUpdateTaskWrapper wrapper = new ImmutableRetrieveUpdateTaskWrapper(task, summaryService);
        this.retrieveAvailabilityManager.submit(newRetrieveUpdateTask(wrapper));
    }

    /**
     * One criteria per task, in the collection's iteration order.
     */
    protected Collection<RetrieveChangeCriteria> toCriterias(Collection<IRetrieveUpdateTask> retrieveTasks) {
        Collection<RetrieveChangeCriteria> criterias = Lists.newArrayList();
        for (IRetrieveUpdateTask task : retrieveTasks) {
            criterias.add(this.retrieveUpdateTaskConvertor.toCriteria(task));
        }
        return criterias;
    }

    /**
     * Builds a summary-to-status map from all tasks currently known to the changes manager, then
     * keeps each input task whose summary is absent or whose status is not running.
     */
    protected List<IRetrieveUpdateTask> filterRunningTasks(
            Collection<IRetrieveUpdateTask> tasks,
            Collection<? extends TaskStatus<Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>>, ?>> runningTasks) {

        Map<Object, ExecuteStatus> statusMap = Maps.newHashMap();
        Iterator<? extends TaskStatus<Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>>, ?>> it = runningTasks
                .iterator();
        while (it.hasNext()) {
            TaskStatus<Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>>, ?> taskStatus = it
                    .next();
            ExecuteStatus status = taskStatus.getStatus();
            // The task key is the entry built in newRetrieveChangesTask; its value holds the
            // wrappers of that batch, each mapped to the batch status.
            for (ImmutableRetrieveUpdateTaskWrapper runningTask : taskStatus.getTask().getKey().getValue()) {
                statusMap.put(runningTask.getImmutableSummary(), status);
            }
        }

        List<IRetrieveUpdateTask> filterTasks = Lists.newArrayList();
        for (IRetrieveUpdateTask each : tasks) {
            Object taskKey = summaryService.toSummary(each);
            ExecuteStatus status = statusMap.get(taskKey);
            // Example: a hotel in a batch whose status is running is dropped, while one whose
            // batch is tracked but not running is kept and can be batched again.
            if (status != null && status.isRunning()) {
                continue;
            }
            filterTasks.add(each);
        }
        return filterTasks;
    }

    /**
     * Groups tasks by supplier and address into batches of at most retrieveChangesBatchSize
     * distinct hotels; an empty or null list yields an empty result.
     */
    protected List<Entry<RetrieveTarget, List<IRetrieveUpdateTask>>> split(List<IRetrieveUpdateTask> activedTasks) {
        if (CollectionUtils.isEmpty(activedTasks)) {
            return Lists.newArrayList();
        }

        // Caches the address map per supplier, so getAddresses runs once per supplier for each
        // split.
        Map<String, Map<String, String>> addressResouces = Maps.newHashMap();

        List<Entry<RetrieveTarget, Map<String, IRetrieveUpdateTask>>> batchTasks = Lists.newLinkedList();
        for (IRetrieveUpdateTask task : activedTasks) {
            String hotelCode = task.getHotelCode();
            String supplierCode = task.getSupplierCode();

            Map<String, String> addresses = addressResouces.get(supplierCode);
            if (addresses == null) {
                addresses = addressResouceService.getAddresses(supplierCode);
                addressResouces.put(supplierCode, addresses);
            }

            String address = addresses.get(hotelCode);
            // A hotel without an address is failed as RETRIEVE_CHANGES and left out of every
            // batch.
            if (address == null) {
                log.error("Address is not found by hotel [{}]", hotelCode);
                this.taskRepository.fail(task, RETRIEVE_CHANGES,
                        new IllegalStateException("Address is not found by hotel [" + hotelCode + "]"));
                continue;
            }

            // Example: with batch size 20 and 45 hotels at one address, the batches hold 20, 20
            // and 5; a second task for an already batched hotel goes to a different batch.
            Entry<RetrieveTarget, Map<String, IRetrieveUpdateTask>> entry = this.getFreeBatchTasks(batchTasks,
                    new RetrieveTarget(supplierCode, address), hotelCode);
            entry.getValue().put(hotelCode, task);
        }

        List<Entry<RetrieveTarget, List<IRetrieveUpdateTask>>> tasks = Lists.newArrayList();
        for (Entry<RetrieveTarget, Map<String, IRetrieveUpdateTask>> task : batchTasks) {
            // Flattens each batch map into a list while keeping the batch order built above.
            List<IRetrieveUpdateTask> eachBatchTasks = Lists.newArrayList(task.getValue().values());
            tasks.add(Maps.immutableEntry(task.getKey(), eachBatchTasks));
        }
        return tasks;
    }

    /**
     * Wraps one availability retrieve-and-update in tracing and a perf template; the inner
     * callable owns the repository success and failure records for this stage.
     */
    protected Task<ImmutableRetrieveUpdateTaskWrapper, Void> newRetrieveUpdateTask(
            final ImmutableRetrieveUpdateTaskWrapper retrieveUpdateTask) {
        return new TraceTask(new Task<ImmutableRetrieveUpdateTaskWrapper, Void>() {

            @Override
            public Void call() throws Exception {
                return new PerfTemplate("Retrieve&Update", new RetrieveErrorTracer()).invoke(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        try {
                            // Taken before the retrieve so the recorded success time is when work
                            // began.
                            DateTime fireTime = new DateTime();
                            RetrieveUpdateJobManager.this.executeRetrieveUpdateTask(retrieveUpdateTask.getTask());
                            RetrieveUpdateJobManager.this.taskRepository.success(retrieveUpdateTask.getTask(),
                                    fireTime);
                        } catch (Exception e) {
                            log.error("Retrieve update availability failed", e);
                            taskRepository.fail(retrieveUpdateTask.getTask(), RETRIEVE_AVAILABILITY, e);
                            // Rethrown after recording so the perf template and the manager also
                            // see the failure.
                            throw e;
                        }
                        return null;
                    }
                });
            }

            @Override
            public ImmutableRetrieveUpdateTaskWrapper getKey() {
                // The wrapper is the identity the availability manager sees for this task.
                return retrieveUpdateTask;
            }

            public int getPriority() {
                // Priority is read from the wrapped task each time it is asked.
                return retrieveUpdateTask.getTask().getPriority();
            }
        }, this.getClass() + ".retrieveUpdateAvailability", tracing).synchronize(false);
    }

    /**
     * Wraps one batch of change retrieval; the wrapper set built here is also the key
     * filterRunningTasks inspects.
     */
    protected Task<Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>>, Void> newRetrieveChangesTask(
            final RetrieveTarget retrieveTarget, final Collection<IRetrieveUpdateTask> tasks) {
        Collection<ImmutableRetrieveUpdateTaskWrapper> wrappers = Sets.newHashSet();
        for (IRetrieveUpdateTask each : tasks) {
            wrappers.add(new ImmutableRetrieveUpdateTaskWrapper(each, this.summaryService));
        }

        // The key is built once and shared by every getKey call.
        final Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>> changesTaskKey = Maps
                .immutableEntry(retrieveTarget, wrappers);
        return new TraceTask(
                new Task<Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>>, Void>() {

                    @Override
                    public Void call() throws Exception {
                        return new PerfTemplate("RetrieveChange", new RetrieveErrorTracer())
                                .invoke(new Callable<Void>() {

                                    @Override
                                    public Void call() throws Exception {
                                        try {
                                            // retrieveChanges already records failures in the
                                            // repository, so this block only logs and rethrows.
                                            RetrieveUpdateJobManager.this.retrieveChanges(retrieveTarget, tasks);
                                        } catch (Exception e) {
                                            log.error("Retrieve changes failed", e);
                                            throw e;
                                        }
                                        return null;
                                    }
                                });
                    }

                    @Override
                    public Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>> getKey() {
                        return changesTaskKey;
                    }

                    public int getPriority() {
                        // Every changes batch has the same fixed priority.
                        return 5;
                    }
                }, this.getClass() + ".retrieveChanges", tracing).synchronize(false);
    }

    /**
     * Body run by the scheduler on each tick.
     */
    protected Runnable newScheduleRunnable() {
        return new TraceRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    RetrieveUpdateJobManager.this.execute();
                } catch (Throwable t) {
                    // Catches everything because an exception escaping a scheduleAtFixedRate task
                    // stops all its later runs.
                    log.error("Retrieve changes error", t);
                }
            }
        }, this.getClass().getName() + ".executeSchedule", tracing);
    }

    /**
     * Linear scan for the first batch with an equal target that lacks this hotel and is under the
     * size cap; if none fits, a new empty batch is appended and returned.
     */
    private Entry<RetrieveTarget, Map<String, IRetrieveUpdateTask>> getFreeBatchTasks(
            List<Entry<RetrieveTarget, Map<String, IRetrieveUpdateTask>>> tasks, RetrieveTarget splitKey,
            String hotelCode) {
        for (Entry<RetrieveTarget, Map<String, IRetrieveUpdateTask>> batchTasks : tasks) {
            if (batchTasks.getKey().equals(splitKey) && !batchTasks.getValue().containsKey(hotelCode)
                    && batchTasks.getValue().size() < this.retrieveChangesBatchSize) {
                return batchTasks;
            }
        }
        // The entry is immutable but the map in it is not, so callers add tasks through getValue.
        Map<String, IRetrieveUpdateTask> map = Maps.newHashMap();
        Entry<RetrieveTarget, Map<String, IRetrieveUpdateTask>> splitTasks = Maps.immutableEntry(splitKey, map);
        tasks.add(splitTasks);
        return splitTasks;
    }

    /**
     * Indexes tasks by hotel code and, as a side effect, records each hotel's day range and last
     * retrieved time on the current perf tracer.
     */
    private Map<String, IRetrieveUpdateTask> groupTask(Collection<IRetrieveUpdateTask> tasks) {
        Map<String, IRetrieveUpdateTask> map = Maps.newHashMap();
        for (IRetrieveUpdateTask task : tasks) {
            PerfTracer.get().message("retrieve.param." + task.getHotelCode(),
                    task.getStartDay() + "~" + task.getEndDay() + ":" + task.getLastRetrievedTime());
            map.put(task.getHotelCode(), task);
        }
        return map;
    }

    @Required
    public void setTaskRepository(ITaskRepository<IRetrieveUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    /**
     * Takes effect on the next split; see the field for values of zero or less.
     */
    public void setRetrieveChangesBatchSize(int retrieveChangesBatchSize) {
        this.retrieveChangesBatchSize = retrieveChangesBatchSize;
    }

    @Required
    public void setRetrieveUpdateService(IRetrieveUpdateService retrieveUpdateService) {
        this.retrieveUpdateService = retrieveUpdateService;
    }

    @Required
    public void setRetrieveUpdateTaskConvertor(IRetrieveUpdateTaskConvertor retrieveUpdateTaskConvertor) {
        this.retrieveUpdateTaskConvertor = retrieveUpdateTaskConvertor;
    }

    @Required
    public void setAddressResouceService(IAddressResourceService addressResouceService) {
        this.addressResouceService = addressResouceService;
    }

    @Required
    public void setRetrieveChangesManager(
            TaskExecuteManager<Entry<RetrieveTarget, Collection<ImmutableRetrieveUpdateTaskWrapper>>> retrieveChangesManager) {
        this.retrieveChangesManager = retrieveChangesManager;
    }

    @Required
    public void setRetrieveAvailabilityManager(
            TaskExecuteManager<ImmutableRetrieveUpdateTaskWrapper> retrieveAvailabilityManager) {
        this.retrieveAvailabilityManager = retrieveAvailabilityManager;
    }

    /**
     * Must be set before afterPropertiesSet, which reads it only once.
     */
    public void setIsRetrieve(Boolean isRetrieve) {
        this.isRetrieve = isRetrieve;
    }

    /**
     * In seconds, applied only when the scheduler is created.
     */
    public void setInitialDelay(int initialDelay) {
        this.initialDelay = initialDelay;
    }

    /**
     * In seconds, applied only when the scheduler is created.
     */
    public void setPeriod(int period) {
        this.period = period;
    }

    public void setTracing(Tracing tracing) {
        this.tracing = tracing;
    }

    /**
     * Replacing this changes how running tasks are matched; see the field.
     */
    public void setSummaryService(ISummaryService summaryService) {
        this.summaryService = summaryService;
    }

    /**
     * Optional; when absent every task uses the availability path.
     */
    public void setRetrieveTypeSetting(IRetrieveTypeSetting retrieveTypeSetting) {
        this.retrieveTypeSetting = retrieveTypeSetting;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A disabled job creates no scheduler, so execute only runs if called directly.
        if (!Boolean.TRUE.equals(isRetrieve)) {
            log.warn("RetrieveChangesJob closed");
            return;
        }
        // A single thread means scheduled runs never overlap; a run that overruns the period
        // delays the next one.
        schedule = Executors
                .newSingleThreadScheduledExecutor(new CustomizableThreadFactory("RetrieveChanges-Schedule-Thread"));
        schedule.scheduleAtFixedRate(newScheduleRunnable(), initialDelay, period, TimeUnit.SECONDS);
    }

    @Override
    public void destroy() throws Exception {
        // shutdown does not interrupt a run in progress and stops later periodic runs; with the
        // job disabled there is nothing to stop.
        if (schedule != null && !schedule.isShutdown()) {
            schedule.shutdown();
        }
    }
}
