/*
 * Runs task templates on a fixed-size pool whose queue is a PriorityBlockingQueue, so waiting
 * templates are taken in their compareTo order. A concurrent map, keyed by task key, holds each
 * template from submission until it finishes. While that entry exists, another template with the
 * same key is not queued. beforeExecute marks a template Executing and stamps its start time.
 * afterExecute marks it Stopped, removes its key and reports the task to the repository.
 */
package com.quasavex.nuke.common.adapter.storage3.task.execute;

import com.quasavex.nuke.common.adapter.storage3.task.Task;
import com.quasavex.nuke.common.adapter.storage3.task.TaskRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskThreadPoolExecutor<T extends Task> extends
		ThreadPoolExecutor implements TaskExecutorService<T> {
	private static final Log LOG = LogFactory.getLog(TaskThreadPoolExecutor.class);
	private ConcurrentHashMap<Object, TaskExecuteTemplate<T>> submitted = new ConcurrentHashMap<Object, TaskExecuteTemplate<T>>();
	private int maxTaskExecuteThreads;
	private TaskRepository<T> taskRepository;

	public TaskThreadPoolExecutor(int maxTaskExecuteThreads,
			TaskRepository<T> taskRepository) {
		// Core and maximum sizes are equal and the priority queue is unbounded, so the pool keeps
		// exactly that many threads and queues every further template.
		super(maxTaskExecuteThreads, maxTaskExecuteThreads, 0L,
				TimeUnit.MILLISECONDS, new PriorityBlockingQueue());
		this.maxTaskExecuteThreads = maxTaskExecuteThreads;
		this.taskRepository = taskRepository;
	}

	public Collection<TaskExecuteTemplate<T>> getSubmittedTaskExecuteTemplates() {
		return Collections.unmodifiableCollection(submitted.values());
	}

	public boolean isSubmitted(Object key) {
		return submitted.containsKey(key);
	}

	public boolean submitIfUnexecuted(TaskExecuteTemplate<T> taskExecuteTemplate) {
		Object key = taskExecuteTemplate.getTask().getKey();
		if (key == null) {
			throw new IllegalStateException(
					"The key of Task cannot be null");
		}
		// putIfAbsent is atomic, so only the first caller for a key gets null and queues its
		// template. The submit time is set before execute so that compareTo already has it when
		// the queue orders the template.
		if (submitted.putIfAbsent(key, taskExecuteTemplate) == null) {
			taskExecuteTemplate.setSubmitTimestamp(new Date());
			super.execute(taskExecuteTemplate);
			return true;
		}
		return false;
	}

	protected void beforeExecute(Thread t, Runnable runnable) {
		// Every runnable reaching this pool must be a TaskExecuteTemplate, as submitIfUnexecuted
		// passes it. Wrapped submissions such as submit() would fail this cast.
		TaskExecuteTemplate<T> taskExecuteTemplate = (TaskExecuteTemplate<T>) runnable;
		taskExecuteTemplate.setStatus(ExecuteStatus.Executing);
		taskExecuteTemplate.setExecuteTimestamp(new Date());
		super.beforeExecute(t, taskExecuteTemplate);
	}

	protected void afterExecute(Runnable runnable,
			Throwable throwable) {

		TaskExecuteTemplate<T> taskExecuteTemplate = (TaskExecuteTemplate<T>) runnable;
		taskExecuteTemplate.setStatus(ExecuteStatus.Stopped);
		// The key is removed before the repository call, so a template with the same key can be
		// accepted again while finishTask is still running.
		submitted.remove(taskExecuteTemplate.getTask().getKey());
		finishTask(taskExecuteTemplate.getTask());

		super.afterExecute(runnable, throwable);
	}

	/**
	 * Repository failures are logged and swallowed, so afterExecute still reaches the superclass
	 * call.
	 */
	private void finishTask(T task) {
		try {
			taskRepository.finishTask(task);
		} catch (Throwable throwable) {
			LOG.error(
					"finish task error", throwable);
		}
	}

	public int getMaxTaskExecuteThreads() {
		return maxTaskExecuteThreads;
	}

	public void setMaxTaskExecuteThreads(int maxTaskExecuteThreads) {
		this.maxTaskExecuteThreads = maxTaskExecuteThreads;
		// The setters run in this order so that core never exceeds maximum during the change.
		// Growing from 4 to 8 raises the maximum to 8 first and then the core. Shrinking from 8 to
		// 4 lowers the core to 4 first and then the maximum.
		if (maxTaskExecuteThreads > this.getMaximumPoolSize()) {
			this.setMaximumPoolSize(maxTaskExecuteThreads);
			this.setCorePoolSize(maxTaskExecuteThreads);
		} else {
			this.setCorePoolSize(maxTaskExecuteThreads);
			this.setMaximumPoolSize(maxTaskExecuteThreads);
		}
	}

}
