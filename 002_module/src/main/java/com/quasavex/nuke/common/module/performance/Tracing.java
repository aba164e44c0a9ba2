/*
 * Times a call either as a new trace on the current thread or as a child unit of the trace the
 * thread already has. The current watcher sits in a static thread-local shared by every Tracing
 * instance. Once a trace's root closes, the trace goes to the recorder, which by default logs it
 * on a background thread.
 */
package com.quasavex.nuke.common.module.performance;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

import java.util.concurrent.Callable;

import org.springframework.util.Assert;

public class Tracing {

	private static ThreadLocal<ITraceWatcher> TRACE_WATCHER = new ThreadLocal<ITraceWatcher>();

	private TraceLauncher traceLauncher = new GlobelControlTraceLauncher();

	private TraceRecorder traceRecorder = new AsynchronousTraceRecorder(new CustomizableThreadFactory("TraceMessageRecord"));

	private Boolean isTraceFlat = Boolean.FALSE;

	public <T> T watch(final String name, final Callable<T> callable, final ITraceWatcher traceWatcher) throws Exception {
		return watch(name, callable, traceWatcher, null);
	}

	protected <T> T watch(final String name, final Callable<T> callable, ITraceWatcher traceWatcher,
					final AfterCompletedCallable afterCompletedCallable) throws Exception {
		Assert.notNull(name, "name is required");
		Assert.notNull(callable, "callable is required");
		if (!traceLauncher.isTraceEnable(name)) {
			return callable.call();
		}
		final ITraceWatcher previousTraceWatcher = currentTraceWatcher();
		// If no watcher is given and the thread has none, a new trace starts whose root times this
		// call. Otherwise the call becomes a child unit of the given or current watcher.
		if (traceWatcher == null && currentTraceWatcher() == null) {
			traceWatcher = new TraceWatcher(name);
			TRACE_WATCHER.set(traceWatcher);
		} else { // join the given or current watcher
			if (traceWatcher == null) {
				traceWatcher = currentTraceWatcher();
			}
			TRACE_WATCHER.set(traceWatcher);
			traceWatcher.enter(name);
		}
		try {
			return callable.call();
		} finally {
			traceWatcher.exit();
			boolean isRecord = true;
			if (afterCompletedCallable != null) {
				// The callback runs while the thread-local still holds this watcher, and it can
				// prevent recording.
				isRecord = afterCompletedCallable.call();
			}
			if (traceWatcher.isCompleted()) {
				TRACE_WATCHER.remove();
				if (isRecord) {
					traceRecorder.record(traceWatcher, Boolean.TRUE.equals(isTraceFlat));
				}
			}
			// This restores the watcher the thread had before. It clears the thread-local instead
			// when there was no earlier watcher, or when the earlier watcher is the one that just
			// finished.
			if (previousTraceWatcher == null || (previousTraceWatcher == traceWatcher && traceWatcher.isCompleted())) {
				TRACE_WATCHER.remove();
			} else {
				TRACE_WATCHER.set(previousTraceWatcher);
			}
		}
	}

	public void setIsTraceFlat(Boolean isTraceFlat) {
		this.isTraceFlat = isTraceFlat;
	}

	public ITraceWatcher currentTraceWatcher() {
		return TRACE_WATCHER.get();
	}

	/**************** Dependency Injection *****************************************************************************/

	public void setTraceLauncher(TraceLauncher traceLauncher) {
		this.traceLauncher = traceLauncher;
	}

	public void setTraceRecorder(TraceRecorder traceRecorder) {
		this.traceRecorder = traceRecorder;
	}

	protected interface AfterCompletedCallable {
		boolean call();
	}
}
