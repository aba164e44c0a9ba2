/*
 * Service contract for refresh tasks: fetch the tasks currently due, then record when a group was
 * executed and when one task succeeded at a given fire time.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IRefreshTask;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface RefreshTaskService<RefreshTask extends IRefreshTask> {
    List<RefreshTask> getActiveRefreshTasks();

    void updateExecutedTime(Collection<RefreshTask> tasks, DateTime executedTime);

    void success(RefreshTask task, DateTime fireTime);
}
