/*
 * Writes finished traces to the log on a background thread, so a call to record only queues the
 * formatting work and returns at once.
 */
package com.quasavex.nuke.common.module.performance;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynchronousTraceRecorder implements TraceRecorder {

	private static final Logger log = LoggerFactory.getLogger(TraceRecorder.class);

	private final ExecutorService executorService;

	public AsynchronousTraceRecorder(ThreadFactory threadFactory) {
		// A single worker thread formats and logs queued traces one at a time, in the order they
		// were submitted.
		executorService = Executors.newSingleThreadExecutor(threadFactory);
	}

	public void record(final ITraceWatcher traceWatcher, final boolean isTraceFlat) {
		executorService.submit(new Callable<Void>() {
			public Void call() throws Exception {
				StringBuilder sb = new StringBuilder();
				sb.append('\n').append(traceWatcher.toTraceMessage(isTraceFlat)).append('\n');
				log.info(sb.toString());
				return null;
			}
		});
	}

	public void shutdown() {
		executorService.shutdown();
	}
}
