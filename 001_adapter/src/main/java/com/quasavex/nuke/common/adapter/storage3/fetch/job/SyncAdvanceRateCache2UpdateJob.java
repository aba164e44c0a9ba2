/*
 * Turns the availability change logs produced by the inherited advance-day job into channel update
 * tasks. It overrides only the availability hook and passes the logs, the inherited update type
 * and the configured channel codes to the task service.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.job;

import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.update.service.UpdateAvailabilityTaskService;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 提前N天的房态变化生成渠道更新任务
 *
 */
public class SyncAdvanceRateCache2UpdateJob extends SyncAdvanceRateCacheJob {
	@Autowired
	private UpdateAvailabilityTaskService updateAvailabilityTaskService;

	@Override
	protected void handleAvailabilityChanges(List<AvailabilityChangeLog> availabilityChangeLogs) {
		Set<String> channelCodes = hotelSettingService.listChannelCodes();
		// When no channel codes are configured, no update task is saved and the change logs from
		// this run get no channel update.
		if (CollectionUtils.isEmpty(channelCodes)) {
			return; // 如果没设置渠道,则不做提前N天更新
		}

		updateAvailabilityTaskService.saveUpdateAvailabilityTask(availabilityChangeLogs, specifiedUpdateType, channelCodes);
	}

	public void setUpdateAvailabilityTaskService(UpdateAvailabilityTaskService updateAvailabilityTaskService) {
		this.updateAvailabilityTaskService = updateAvailabilityTaskService;
	}
}
