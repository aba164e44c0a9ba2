package com.quasavex.nuke.common.adapter.ari.retrieve.retry;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;

import org.joda.time.DateTime;

public class SmartIntervalRetryExecutor extends AbstractIntervalRetryExecutor {
	
	// Retries at exponentially growing intervals after creation: a task is retried once
	// per window starting at create + 2^n * interval, unless it was modified within it.
	@Override
	protected boolean isRetry(UpdateTask task, DateTime now, Integer retryInterval) {
		DateTime create = new DateTime(task.getCreateDate());
		DateTime modify = new DateTime(task.getLastModifyDate());
		long total = now.getMillis() - create.getMillis();
		// The age is counted in whole intervals, then reduced to floor(log2). For an age below one
		// interval the quotient is 0, and getExponent gives a large negative value. A zero
		// interval throws ArithmeticException.
		int exponent = Math.getExponent(total / (retryInterval * 1000));
		if (exponent < 0) {
			return false;
		}
		// For example, with an interval of 300 seconds and an age of 1000 seconds: 1000/300 = 3,
		// the exponent is 1, and the deadline is create + 600 seconds.
		DateTime deadline = new DateTime(create.getMillis() + Double.valueOf((Math.pow(2.0, exponent) * retryInterval * 1000)).longValue());
		if (modify.compareTo(deadline) < 0) {
			return true;
		}
		return false;
	}
	
	protected int getExponent(UpdateTask task, DateTime now, Integer retryInterval) {
		DateTime create = new DateTime(task.getCreateDate());
		long total = now.getMillis() - create.getMillis();
		return Math.getExponent(total / (retryInterval * 1000));
	}
}
