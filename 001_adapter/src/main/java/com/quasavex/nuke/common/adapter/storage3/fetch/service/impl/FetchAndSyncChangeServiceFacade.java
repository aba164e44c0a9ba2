/*
 * Routes a fetch-and-sync request to a rate or restriction delegate according to the task type, or
 * to both in turn for TaskType.All. The dispatch runs inside a callable handed to a
 * synchronization executor together with the hotel code as its key. Any exception from the
 * delegates or the executor is logged and rethrown as an IllegalStateException naming the hotel.
 * Both delegates are injected through setters and must be set before a task type that uses them
 * arrives.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.storage3.fetch.service.Conditions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.FetchAndSyncChangeService;
import com.quasavex.nuke.common.adapter.storage3.task.entity.TaskType;
import com.quasavex.nuke.common.module.concurrent.ISynchronizationExecutor;
import com.quasavex.nuke.common.module.concurrent.SynchronizationExecutor;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchAndSyncChangeServiceFacade implements FetchAndSyncChangeService {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    FetchAndSyncChangeService fetchAndSyncRateChangeService;
    FetchAndSyncChangeService fetchAndSyncRestrictionChangeService;

    /**
     * Receives each callable paired with the request's hotel code.
     */
    ISynchronizationExecutor<String> synchronizedExecutor = new SynchronizationExecutor();


    @Override
    public String fetchAndSyncChange(final Conditions conditions, final TaskType taskType, final String updateType) {
        try {
            return synchronizedExecutor.synchronizedExecute(new Callable<String>() {

                @Override
                public String call() throws Exception {
                    // Rate and Restriction return their delegate's result directly.
                    if (TaskType.Rate.equals(taskType)) {
                        return fetchAndSyncRateChangeService.fetchAndSyncChange(conditions, taskType, updateType);
                    } else if (TaskType.Restriction.equals(taskType)) {
                        return fetchAndSyncRestrictionChangeService.fetchAndSyncChange(conditions, taskType, updateType);
                    } else if (TaskType.All.equals(taskType)) {
                        logger.info("Fetch and Sync {}-Rate change for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]", taskType, conditions.getHotelCode(), conditions.getStart(), conditions.getEnd(), conditions.getRoomTypeCodes(), conditions.getRatePlanCodes(), conditions.getTimestamp());
                        // If the rate step throws, the restriction step is skipped.
                        fetchAndSyncRateChangeService.fetchAndSyncChange(conditions, taskType, updateType);
                        logger.info("Fetch and Sync {}-Restriction change for Hotel[{}], start[{}], end[{}], roomTypes[{}], ratePlans[{}], timestamp[{}]", taskType, conditions.getHotelCode(), conditions.getStart(), conditions.getEnd(), conditions.getRoomTypeCodes(), conditions.getRatePlanCodes(), conditions.getTimestamp());
                        fetchAndSyncRestrictionChangeService.fetchAndSyncChange(conditions, taskType, updateType);
                        return null;
                    } else {
                        // Thrown inside the callable, so it also reaches the catch below and is
                        // wrapped again.
                        throw new IllegalStateException("Not support tasktype of [" + taskType + "] !");
                    }
                }
            }, conditions.getHotelCode());
         } catch (Exception e) {
            // Logs and wraps every failure, including an unsupported task type, so callers only
            // see IllegalStateException with the original as its cause.
            logger.error("Synchronized execute fetchAndSyncChange for task hotel code=[" + conditions.getHotelCode() + "] fail!", e);
            throw new IllegalStateException("Synchronized execute fetchAndSyncChange for task hotel code=[" + conditions.getHotelCode() + "] fail!", e);
        }
    }

    public void setFetchAndSyncRateChangeService(FetchAndSyncChangeService fetchAndSyncRateChangeService) {
        this.fetchAndSyncRateChangeService = fetchAndSyncRateChangeService;
    }

    public void setFetchAndSyncRestrictionChangeService(FetchAndSyncChangeService fetchAndSyncRestrictionChangeService) {
        this.fetchAndSyncRestrictionChangeService = fetchAndSyncRestrictionChangeService;
    }
}
