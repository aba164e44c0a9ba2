/*
 * Supplies, per refresh task, the time zone ID that RefreshTaskServiceImpl uses to evaluate its
 * cron schedule.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IRefreshTask;

public interface TimeZoneGetter {
    String getTimeZone(IRefreshTask task);
}
