/*
 * Contract for accepting tasks and exposing the service that executes them.
 */
package com.quasavex.nuke.common.adapter.storage3.task;

import com.quasavex.nuke.common.adapter.storage3.task.execute.TaskExecutorService;

/**
 * fetch task management.
 * 
 */
public interface TaskManageJob<T extends Task> {

	public boolean submitTask(T t);
	
	public TaskExecutorService<T> getTaskExecutorService();
	
}
