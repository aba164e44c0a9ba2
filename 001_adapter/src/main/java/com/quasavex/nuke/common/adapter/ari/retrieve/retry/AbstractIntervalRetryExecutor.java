/*
 * Selects failed update tasks using a time rule that each subclass supplies, and sets the selected
 * ones back to Pending so they are retried. execute reads the retry interval in seconds from
 * configuration once, fixes a single current time, asks isRetry about each task, and passes the
 * selected tasks to doExecute. Subclasses may override doExecute to do more than change the
 * status. The task repository must be injected before execute runs.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.retry;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.Configuration;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public abstract class AbstractIntervalRetryExecutor implements IRetryExecutor {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	protected ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;
	
	protected Configuration configuration = ApplicationConfiguration.get();
	
	protected String retryIntervalSecondProperty = "fail.task.retry.interval.second";
	
	@Override
	public void execute(Collection<UpdateTask> tasks) {
		Integer retryInterval = getRetryInterval();
		log.info("Retry update task by max retry interval second [{}]", retryInterval);
		Set<UpdateTask> retryTasks = Sets.newHashSet();
		// Every task in the batch is judged against this same instant rather than a clock read per
		// task.
		DateTime now = DateTime.now();
		for (UpdateTask task : tasks) {
			if (isRetry(task, now, retryInterval)) {
				retryTasks.add(task);
			}
		}
		// When no task qualifies, the repository is not called at all.
		if(CollectionUtils.isEmpty(retryTasks)) {
			return;
		}
		doExecute(retryTasks);
	}
	
	protected void doExecute(Collection<UpdateTask> tasks) {
		taskRepository.updateStatus(tasks, Status.Pending);
	}
	
	protected abstract boolean isRetry(UpdateTask task, DateTime now, Integer retryInterval);
	
	protected Integer getRetryInterval() {
		// 300 seconds (5 minutes) is the default passed to the configuration lookup; because the
		// property name is itself a settable field, each executor bean can read its own interval.
		return configuration.getInteger(retryIntervalSecondProperty, 5 * 60);
	}
	
	@Required
	public void setTaskRepository(ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
		this.taskRepository = taskRepository;
	}
	
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public void setRetryIntervalSecondProperty(String retryIntervalSecondProperty) {
		this.retryIntervalSecondProperty = retryIntervalSecondProperty;
	}
}
