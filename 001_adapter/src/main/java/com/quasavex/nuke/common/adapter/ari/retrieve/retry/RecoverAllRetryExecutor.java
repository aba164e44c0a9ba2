/*
 * Selects tasks with the doubling windows of SmartIntervalRetryExecutor, but tasks that have
 * passed more doublings than recoverAllExponent are first switched to type RecoverAll. The
 * exponent is floor(log2(age / interval)): with a 300-second interval, a task 80 minutes old gives
 * 16 and exponent 4, which is above the default 3; at 50 minutes it gives 10 and exponent 3, so
 * its type is kept. All tasks passed in are then set to Pending.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.retry;

import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.module.spring.annotation.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class RecoverAllRetryExecutor extends SmartIntervalRetryExecutor {
	
	private int recoverAllExponent = 3;
	
	@Override
	protected void doExecute(Collection<UpdateTask> tasks) {
		DateTime now = DateTime.now();
		Integer retryInterval = getRetryInterval();
		List<UpdateTask> recoverAllTasks = new ArrayList<>();
		for (UpdateTask task : tasks) {
			int exponent = getExponent(task, now, retryInterval);
			if (exponent > recoverAllExponent) {
				recoverAllTasks.add(task);
			}
		}
		taskRepository.updateType(recoverAllTasks, "RecoverAll");
		taskRepository.updateStatus(tasks, Status.Pending);
	}
	
	@Config("recover.all.exponent")
	public void setRecoverAllExponent(int recoverAllExponent) {
		this.recoverAllExponent = recoverAllExponent;
	}
}
