/*
 * Adds timing to a Task by running it through the Callable wrapper, while the priority and key
 * come straight from the wrapped task.
 */
package com.quasavex.nuke.common.module.performance;

import com.quasavex.nuke.common.module.concurrent.Task;

public class TraceTask<Key, Result> extends TraceCallable<Result> implements Task<Key, Result> {

	private final Task<Key, Result> task;

	public TraceTask(Task<Key, Result> task, String traceName) {
		this(task, traceName, new Tracing());
	}

	public TraceTask(Task<Key, Result> task, String traceName, Tracing tracing) {
		super(task, traceName, tracing);
		this.task = task;
	}

	@Override
	public int getPriority() {
		return this.task.getPriority();
	}

	@Override
	public Key getKey() {
		return this.task.getKey();
	}

	@Override
	public TraceTask<Key, Result> synchronize(boolean isSynchronize) {
		super.synchronize(isSynchronize);
		return this;
	}
}
