/*
 * Receives each finished trace, with a choice of flat or nested text.
 */
package com.quasavex.nuke.common.module.performance;

public interface TraceRecorder {

	public void record(ITraceWatcher traceWatcher, boolean isTraceFlat);
}
