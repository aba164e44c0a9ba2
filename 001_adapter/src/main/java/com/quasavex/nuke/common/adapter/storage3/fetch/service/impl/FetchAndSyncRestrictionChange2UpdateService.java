/*
 * Extends the restriction change sync so that each sync of daily caches into availability caches
 * also stores update availability tasks. The parent's change logs go to
 * updateAvailabilityTaskService along with the update type and the channel codes from
 * hotelSettingService. The logs are then returned unchanged.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.update.service.UpdateAvailabilityTaskService;
import com.google.common.collect.SetMultimap;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

public class FetchAndSyncRestrictionChange2UpdateService extends FetchAndSyncRestrictionChangeService {

    @Autowired
    protected UpdateAvailabilityTaskService updateAvailabilityTaskService;


    @Override
    protected List<AvailabilityChangeLog> syncDailyCache2AvailabilityCache(String hotelCode, SetMultimap<RoomCategory, LocalDate> categoryDays,
                                                                           String updateType) {
        List<AvailabilityChangeLog> availabilityChangeLogs = super.syncDailyCache2AvailabilityCache(hotelCode, categoryDays,
                updateType);
        // An empty or null result is only logged; the task service is still called with it.
        if (CollectionUtils.isEmpty(availabilityChangeLogs)) {
            logger.debug("No availability change for Hotel[{}]", hotelCode);
        }
        updateAvailabilityTaskService.saveUpdateAvailabilityTask(availabilityChangeLogs, updateType, hotelSettingService.listChannelCodes());
        return availabilityChangeLogs;
    }

    /**
     * Lets the task service be set directly as well as by autowiring.
     */
    public void setUpdateAvailabilityTaskService(UpdateAvailabilityTaskService updateAvailabilityTaskService) {
        this.updateAvailabilityTaskService = updateAvailabilityTaskService;
    }
}
