/*
 * Runs a Runnable under Tracing in the same way as the Callable wrapper. Call synchronize on the
 * submitting thread to capture its current watcher, then run the task on any thread. When a parent
 * watcher was captured, the finished timing tree of this run is copied under the parent's open
 * unit and is not recorded separately.
 */
package com.quasavex.nuke.common.module.performance;

import java.util.concurrent.Callable;

public class TraceRunnable implements Runnable {

	private final Runnable runnable;
	private final String traceName;
	private final Tracing tracing;
	private ITraceWatcher traceWatcher = null;

	public TraceRunnable(Runnable runnable, String traceName) {
		this(runnable, traceName, new Tracing());
	}

	public TraceRunnable(Runnable runnable, String traceName, Tracing tracing) {
		this.runnable = runnable;
		this.traceName = traceName;
		this.tracing = tracing;
	}

	public TraceRunnable synchronize(boolean isSynchronize) {
		if (isSynchronize && tracing != null) {
			this.traceWatcher = tracing.currentTraceWatcher();
		} else {
			this.traceWatcher = null;
		}
		return this;
	}

	public void run() {
		if (this.tracing == null) {
			runnable.run();
			return;
		}
		// The watcher captured before run began is copied to a local so the completion callback
		// can compare it with this thread's watcher.
		final ITraceWatcher parentTraceWatcher = traceWatcher;
		try {
			this.tracing.watch(this.traceName, new Callable<Void>() {
				public Void call() throws Exception {
					TraceRunnable.this.runnable.run();
					return null;
				}
			}, null, new Tracing.AfterCompletedCallable() {
				public boolean call() {
					ITraceWatcher currentTraceWatcher = TraceRunnable.this.tracing.currentTraceWatcher();
					if (parentTraceWatcher != null && parentTraceWatcher instanceof TraceWatcher && currentTraceWatcher != null
									&& currentTraceWatcher instanceof TraceWatcher && currentTraceWatcher != parentTraceWatcher) {
						((TraceWatcher) parentTraceWatcher).subTraceUnit(((TraceWatcher) currentTraceWatcher).getRootTraceUnit());
					}
					return parentTraceWatcher == null;
				}
			});

		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// watch declares Exception, but run cannot throw checked exceptions, so any such
			// exception is wrapped in an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
