/*
 * Returns the refresh task's own time zone ID, failing with IllegalArgumentException through
 * Spring's Assert when the task carries none.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IRefreshTask;

import org.springframework.util.Assert;

public class DefaultTimeZoneGetter implements TimeZoneGetter {

	@Override
	public String getTimeZone(IRefreshTask refreshTask) {
		Assert.notNull(refreshTask.getTimeZone(), "TimeZone of refreshTask should not be null");
		return refreshTask.getTimeZone();
	}

}
