package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.update.service.UpdateAvailabilityTaskService;
import com.google.common.collect.SetMultimap;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Extends the rate change sync so that each batch of availability change logs is also saved as
 * update tasks for the hotel's channels.
 */
public class FetchAndSyncRateChange2UpdateService extends FetchAndSyncRateChangeService {


    @Autowired
    protected UpdateAvailabilityTaskService updateAvailabilityTaskService;

    @Override
    protected List<AvailabilityChangeLog> handleFeeChanges(SetMultimap<RoomCategory, LocalDate> feeChangesMap, String hotelCode) {
        List<AvailabilityChangeLog> availabilityChangeLogs = super.handleFeeChanges(feeChangesMap, hotelCode);
        if (CollectionUtils.isEmpty(availabilityChangeLogs)) {
            logger.debug("No availability change by Fee for Hotel[{}]", hotelCode);
        } else {
            logger.debug("Save availability changes by Fee for Hotel[{}]", hotelCode);
        }

        // Tasks are saved only when at least one channel code is listed, even when no change logs
        // were produced. The update type here is always "Change".
        Set<String> channelCodesToUpdate = hotelSettingService.listChannelCodes();
        if (CollectionUtils.isNotEmpty(channelCodesToUpdate)) {
            updateAvailabilityTaskService.saveUpdateAvailabilityTask(availabilityChangeLogs, "Change", channelCodesToUpdate);
        }

        return availabilityChangeLogs;
    }

    @Override
    protected List<AvailabilityChangeLog> syncDailyCache2AvailabilityCache(String hotelCode, SetMultimap<RoomCategory, LocalDate> categoryDays, String updateType) {
        List<AvailabilityChangeLog> availabilityChangeLogs = super.syncDailyCache2AvailabilityCache(hotelCode, categoryDays, updateType);
        if (CollectionUtils.isEmpty(availabilityChangeLogs)) {
            logger.debug("No availability change for Hotel[{}]", hotelCode);
        }

        // Unlike the fee path, tasks are saved without checking the channel codes, and they use
        // the caller's update type.
        updateAvailabilityTaskService.saveUpdateAvailabilityTask(availabilityChangeLogs, updateType, hotelSettingService.listChannelCodes());
        return availabilityChangeLogs;
    }

    public void setUpdateAvailabilityTaskService(UpdateAvailabilityTaskService updateAvailabilityTaskService) {
        this.updateAvailabilityTaskService = updateAvailabilityTaskService;
    }
}
