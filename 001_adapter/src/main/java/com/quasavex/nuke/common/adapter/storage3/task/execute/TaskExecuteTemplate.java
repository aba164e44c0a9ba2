/*
 * Wraps one task with the executor that runs it and the comparator that ranks it, so a priority
 * thread pool can queue, order and run it. The pool moves the template from Waiting to Executing
 * to Stopped, and stamps its submit and execute times, through package-private setters. Templates
 * are ordered by the task comparator first. Ties fall back to the submit time, so among equally
 * ranked tasks the one submitted first runs first.
 */
package com.quasavex.nuke.common.adapter.storage3.task.execute;

import com.quasavex.nuke.common.adapter.storage3.task.Task;
import com.quasavex.nuke.common.adapter.storage3.task.TaskExecutor;
import com.quasavex.nuke.common.adapter.storage3.task.util.DateUtils;

import java.util.Comparator;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs a task through its {@link TaskExecutor}; instances are ordered by the
 * task comparator and then by submit timestamp
 */
public final class TaskExecuteTemplate<T extends Task> implements Runnable,
		Comparable<TaskExecuteTemplate<T>> {

	private static final Log log = LogFactory
			.getLog(TaskExecuteTemplate.class);

	/**
	 * Starts as Waiting, and only code in this package changes it, through setStatus.
	 */
	private ExecuteStatus status = ExecuteStatus.Waiting;
	private Date executeTimestamp;
	private Date submitTimestamp;

	private T task;

	private TaskExecutor<T> taskExecutor;

	private Comparator<T> fetchTaskComparator;

	/**
	 * Constructor of TaskExecuteTemplate
	 * 
	 * @param fetchTask the task to execute
	 * @param fetchTaskExecutor the executor running the task
	 * @param fetchTaskComparator the comparator ordering tasks
	 */
	public TaskExecuteTemplate(T fetchTask,
			TaskExecutor<T> fetchTaskExecutor,
			Comparator<T> fetchTaskComparator) {
		this.task = fetchTask;
		this.taskExecutor = fetchTaskExecutor;
		this.fetchTaskComparator = fetchTaskComparator;
	}

	@Override
	public String toString() {
		return "Status : [" + status + "], " + "Submit timestamp ["
				+ DateUtils.format(submitTimestamp) + "], "
				+ "Execute timestamp [" + DateUtils.format(executeTimestamp)
				+ "], " + task;
	}

	@Override
	public int compareTo(TaskExecuteTemplate<T> o) {
		// A comparator result of zero falls back to the submit time, so the earlier-submitted
		// template sorts first. Both templates must already have a submit timestamp, or this
		// comparison fails.
		int result = fetchTaskComparator.compare(task, o.task);
		if (result == 0) {
			return submitTimestamp.compareTo(o.submitTimestamp);
		}
		return result;
	}

	@Override
	public void run() {
		// Every Throwable from the executor is logged and swallowed here, so the worker thread
		// survives and afterExecute receives a null throwable.
		try {
			taskExecutor.executeTask(task);
		} catch (Throwable throwable) {
			log.error("execute task error", throwable);
		}
	}

	void setStatus(ExecuteStatus executeStatus) {
		this.status = executeStatus;
	}

	void setSubmitTimestamp(Date submitTimestamp) {
		this.submitTimestamp = submitTimestamp;
	}

	void setExecuteTimestamp(Date executeTimestamp) {
		this.executeTimestamp = executeTimestamp;
	}

	public Date getExecuteTimestamp() {
		return executeTimestamp;
	}

	public Date getSubmitTimestamp() {
		return submitTimestamp;
	}

	public Comparator<T> getFetchTaskComparator() {
		return fetchTaskComparator;
	}

	public void setFetchTaskComparator(Comparator<T> fetchTaskComparator) {
		this.fetchTaskComparator = fetchTaskComparator;
	}

	public ExecuteStatus getStatus() {
		return status;
	}

	public T getTask() {
		return task;
	}
}
