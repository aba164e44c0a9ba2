/*
 * Service contract for the stored queue of availability update tasks: creating tasks from change
 * logs for a set of channels, loading them, choosing which to run, and updating or deleting them.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.service;

import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.avail.update.domain.UpdateAvailabilityTask;
import com.google.common.collect.SetMultimap;

import java.util.List;
import java.util.Set;

public interface UpdateAvailabilityTaskService {

	void deleteUpdateAvailabilityTask(UpdateAvailabilityTask updateAvailabilityTask);

	void updateUpdateAvailabilityTask(UpdateAvailabilityTask updateAvailabilityTask);

	/**
	 * Creates tasks for the given change logs and channels, all with the given update type.
	 */
	void saveUpdateAvailabilityTask(List<AvailabilityChangeLog> availabilityChangeLogs, String specifiedUpdateType,
			Set<String> channelCodes);

	/**
	 * @return tasks loaded and removed duplicated ones.
	 */
	List<UpdateAvailabilityTask> loadUpdateAvailabilityTasks2Run(SetMultimap<String, String> runningHotelCodes);

	List<UpdateAvailabilityTask> loadUpdateAvailabilityTasks();

}
