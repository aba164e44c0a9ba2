/*
 * Wraps a Task so it runs with a chosen PerfTracer bound to the running thread. Priority and key
 * are passed through unchanged, so the wrapper reports the same values as the inner task wherever
 * those are read.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.quasavex.nuke.common.module.concurrent.Task;

/**
 * PerfDeriveTask.
 */
public class PerfDeriveTask<Key, Result> implements Task<Key, Result> {

	private final Task<Key, Result> task;

	private final PerfTracer tracer;

	/**
	 * Constructor.
	 *
	 * @param task
	 */
	public PerfDeriveTask(final Task<Key, Result> task) {
		// The tracer is taken at construction on the creating thread; if none is bound, a fresh
		// "Unknown" tracer that no other code holds is used.
		this(PerfTracer.get(), task);
	}

	/**
	 * Constructor.
	 *
	 * @param tracer
	 * @param task
	 */
	public PerfDeriveTask(final PerfTracer tracer, final Task<Key, Result> task) {
		this.tracer = tracer;
		this.task = task;
	}

	/**
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public Result call() throws Exception {
		try {
			PerfTracer.Context.set(tracer);
			return task.call();
		}
		finally {
			// Runs after success or failure and drops the thread's binding outright rather than
			// restoring an earlier one.
			PerfTracer.Context.remove();
		}
	}

	/**
	 * @see com.quasavex.nuke.common.module.concurrent.Prioritized#getPriority()
	 */
	@Override
	public int getPriority() {
		return task.getPriority();
	}

	/**
	 * @see com.quasavex.nuke.common.module.concurrent.Keyed#getKey()
	 */
	@Override
	public Key getKey() {
		return task.getKey();
	}

}
