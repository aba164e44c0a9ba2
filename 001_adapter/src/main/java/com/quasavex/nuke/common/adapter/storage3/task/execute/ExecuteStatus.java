package com.quasavex.nuke.common.adapter.storage3.task.execute;

/**
 * Execute status of a task
 */
public enum ExecuteStatus {
	/**
	 * The task is waiting to be executed when the {@link ExecuteStatus} is
	 * Waiting
	 */
	Waiting(false),

	/**
	 * The task is executing when the {@link ExecuteStatus} is Executing
	 */
	Executing(true),

	/**
	 * The task is stopped when the {@link ExecuteStatus} is Stopped
	 */
	Stopped(false);

	/**
	 * Only Executing sets this flag, so isExecuting cannot tell Waiting from Stopped.
	 */
	private boolean executing;

	private ExecuteStatus(boolean executing) {
		this.executing = executing;
	}

	public boolean isExecuting() {
		return executing;
	}
}
