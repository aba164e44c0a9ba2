/*
 * Wraps a Callable so that each call is timed through Tracing. If synchronize captured a watcher,
 * the worker thread's finished timing tree is grafted into that parent trace and not recorded on
 * its own. synchronize must run on the thread whose trace should receive the result, before the
 * task is handed to another thread.
 */
package com.quasavex.nuke.common.module.performance;

import java.util.concurrent.Callable;

public class TraceCallable<V> implements Callable<V> {

	private final Callable<V> callable;
	private final String traceName;
	private final Tracing tracing;
	private ITraceWatcher traceWatcher = null;

	public TraceCallable(Callable<V> callable, String traceName) {
		this(callable, traceName, new Tracing());
	}

	public TraceCallable(Callable<V> callable, String traceName, Tracing tracing) {
		this.callable = callable;
		this.traceName = traceName;
		this.tracing = tracing;
	}

	public TraceCallable<V> synchronize(boolean isSynchronize) {
		if (isSynchronize && tracing != null) {
			// This reads the thread-local of the calling thread, which is a different watcher from
			// the one the running thread will see later.
			this.traceWatcher = tracing.currentTraceWatcher();
		} else {
			this.traceWatcher = null;
		}
		return this;
	}

	public V call() throws Exception {
		// With no Tracing the callable runs untimed.
		if (this.tracing == null) {
			return callable.call();
		}
		final ITraceWatcher parentTraceWatcher = traceWatcher;
		try {
			return this.tracing.watch(this.traceName, new Callable<V>() {
				public V call() throws Exception {
					return TraceCallable.this.callable.call();
				}
			}, null, new Tracing.AfterCompletedCallable() {
				public boolean call() {
					ITraceWatcher currentTraceWatcher = TraceCallable.this.tracing.currentTraceWatcher();
					if (parentTraceWatcher != null && parentTraceWatcher instanceof TraceWatcher && currentTraceWatcher != null
									&& currentTraceWatcher instanceof TraceWatcher && currentTraceWatcher != parentTraceWatcher) {
						((TraceWatcher) parentTraceWatcher).subTraceUnit(((TraceWatcher) currentTraceWatcher).getRootTraceUnit());
					}
					// Returning false skips recording, because the timings already sit inside the
					// parent trace.
					return parentTraceWatcher == null;
				}
			});

		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
