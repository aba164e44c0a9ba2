/*
 * Runs one fetch task end to end: it picks a sync service by the task's type, saves the task as
 * Processing, syncs the task's hotel, timestamp and date range, then saves it as Success or Fail.
 * When the task links to a hotel change task, that task gets the old and new timestamps and is
 * marked pending. The perf annotations tag each run with the task's hotel, type, dates and
 * timestamp.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.executor;

import com.quasavex.nuke.common.adapter.storage3v2.service.ARIChangeSyncService;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.FetchTaskService;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.HotelChangeTaskService;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.utils.ThrowableUtils;
import com.google.common.collect.Lists;

import java.util.Map;

import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class FetchTaskExecutorImpl implements FetchTaskExecutor {
    private static final Logger log = LoggerFactory.getLogger(FetchTaskExecutorImpl.class);
    /**
     * Sync services keyed by task type string; a type with no entry is rejected in execute.
     */
    private Map<String, ARIChangeSyncService> ariChangeSyncServices;
    private FetchTaskService<IFetchTask> fetchTaskService;
    private HotelChangeTaskService<IHotelChangeTask> hotelChangeTaskService;

    @Override
    @Perf(operation = "FetchAndSync")
    @PerfParameters({
            @PerfParameter(name = "hotel", value = "{0}.hotelCode"),
            @PerfParameter(name = "type", value = "{0}.type"),
            @PerfParameter(name = "start", value = "{0}.startDate"),
            @PerfParameter(name = "end", value = "{0}.endDate"),
            @PerfParameter(name = "timestamp", value = "{0}.timestamp")
    })
    public void execute(IFetchTask task) {
        String type = task.getType();
        ARIChangeSyncService ariChangeSyncService = ariChangeSyncServices.get(type);
        // An unsupported type is only logged: the task is not saved, its status is not changed,
        // and nothing is thrown.
        if (ariChangeSyncService == null) {
            log.error("Don't support task type[" + type + "]");
            return;
        }

        // Processing is saved before the sync call, so if the sync never returns, the stored
        // status stays Processing.
        task.setStatus("Processing");
        fetchTaskService.persistent(Lists.newArrayList(task));

        String hotelCode = task.getHotelCode();
        String timestamp = task.getTimestamp();
        LocalDate start = task.getStartDate();
        LocalDate end = task.getEndDate();
        String newTimestamp = null;
        try {
            // The service returns the timestamp to carry forward; the incoming timestamp stays in
            // its local so both old and new can be passed on below.
            newTimestamp = ariChangeSyncService.sync(hotelCode, timestamp, start, end);
            PerfTracer.get().message("response.timestamp", newTimestamp);

            Object hotelChangeTaskIdentity = task.getHotelChangeTaskIdentity();
            if (hotelChangeTaskIdentity != null) {
                // The identity must hold a Long, since it is cast before use.
                hotelChangeTaskService.updateTimestampAndMarkAsPending((Long) hotelChangeTaskIdentity, timestamp, newTimestamp);
            }

            task.setStatus("Success");
            fetchTaskService.persistent(Lists.newArrayList(task));
        } catch (Exception e) {
            log.error("Execute fetch task fail", e);
            task.setStatus("Fail");
            task.setMessage(ThrowableUtils.getStackTrace(e));
            fetchTaskService.persistent(Lists.newArrayList(task));

            throw new RuntimeException(e);
        }
    }

    @Required
    public void setAriChangeSyncServices(Map<String, ARIChangeSyncService> ariChangeSyncServices) {
        this.ariChangeSyncServices = ariChangeSyncServices;
    }

    @Required
    public void setFetchTaskService(FetchTaskService<IFetchTask> fetchTaskService) {
        this.fetchTaskService = fetchTaskService;
    }

    @Required
    public void setHotelChangeTaskService(HotelChangeTaskService<IHotelChangeTask> hotelChangeTaskService) {
        this.hotelChangeTaskService = hotelChangeTaskService;
    }
}
