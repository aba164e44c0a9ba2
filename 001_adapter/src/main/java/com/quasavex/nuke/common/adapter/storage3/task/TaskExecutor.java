package com.quasavex.nuke.common.adapter.storage3.task;

/**
 * one task and the executor responsible for processing.
 * 
 */
public interface TaskExecutor<T extends Task> {
	
	/**
	 * Runs a single task. FetchTaskExecutor handles every exception inside this call.
	 */
	void executeTask(T task);

}
