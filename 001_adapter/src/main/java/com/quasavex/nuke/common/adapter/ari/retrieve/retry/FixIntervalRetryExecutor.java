/*
 * Retries a task once its last modification is at least the retry interval old; with 300 seconds,
 * a task untouched for 5 minutes or more qualifies.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.retry;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;

import org.joda.time.DateTime;

public class FixIntervalRetryExecutor extends AbstractIntervalRetryExecutor {
	
	@Override
	protected boolean isRetry(UpdateTask task, DateTime now, Integer retryInterval) {
		DateTime deadline = now.minusSeconds(retryInterval);
		return task.getLastModifyDate().compareTo(deadline.toDate()) <= 0;
	}
}
