/*
 * Base repository that selects due tasks by cron schedule. getActiveTasks loads every task from
 * the subclass, keeps those whose next cron fire time after the last execution has already passed,
 * and runs the initialize hook on each kept task before returning it. Subclasses supply the cron
 * string, the last executed date and the full task list. The fail method does nothing unless
 * overridden.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.ITaskRepository;
import com.quasavex.nuke.common.module.cron.CronExpression;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractRetrieveTaskRepository<T extends IRetrieveUpdateTask> implements ITaskRepository<T>
{

	protected final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	@PerfDuration(action = "query", target = "Mysql")
	@TraceWatch
	@Transactional(readOnly = true)
	public List<T> getActiveTasks()
	{
		// Runs in a read-only transaction. Tasks keep the order getAllRetrieveTasks gives, and
		// initialize runs only on tasks that pass isActive.
		List<T> allTasks = getAllRetrieveTasks();
		List<T> activeFetchTasks = Lists.newArrayList();
		for (T task : allTasks)
		{
			if (isActive(task))
			{
				initialize(task);
				activeFetchTasks.add(task);
			}
		}
		return activeFetchTasks;
	}

	@Override
	public void fail(IRetrieveUpdateTask task, String action, Throwable t)
	{
	}

	protected void initialize(T task)
	{
	}

	protected abstract String getCronExpression(T task);

	protected abstract DateTime getLastExecutedDate(T task);

	protected abstract List<T> getAllRetrieveTasks();

	/**
	 * A task is due when now is strictly after the first cron fire time following its last
	 * execution. Example: with an hourly cron on the hour and a last run at 10:15, the next fire
	 * is 11:00, so the task is active at 11:00:30 but not at 10:59. The last executed date must be
	 * non-null.
	 */
	public boolean isActive(T task)
	{
		CronExpression cronExpression = createCronExpression(task);
		DateTime nextFireDate = new DateTime(cronExpression.getNextValidTimeAfter(getLastExecutedDate(task).toDate()));
		log.debug("Task [{}] next fire date : [{}]", task, nextFireDate);
		return new DateTime().isAfter(nextFireDate);
	}

	/**
	 * An unparseable cron string becomes an IllegalStateException that names the expression. It
	 * propagates out of the getActiveTasks loop, so one bad task stops the whole listing.
	 */
	protected CronExpression createCronExpression(T task)
	{
		String cronExpression = getCronExpression(task);
		try
		{
			return new CronExpression(cronExpression);
		}
		catch (ParseException e)
		{
			throw new IllegalStateException("Parse cron expression [" + cronExpression + "] failed", e);
		}
	}

}
