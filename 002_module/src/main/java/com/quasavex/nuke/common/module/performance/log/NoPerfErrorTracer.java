/*
 * Error tracer that ignores every throwable it gets; Perf uses it when no other tracer class is
 * named.
 */
package com.quasavex.nuke.common.module.performance.log;

/**
 * NoPerfErrorTracer.
 */
public class NoPerfErrorTracer implements PerfErrorTracer {

	@Override
	public void trace(final Throwable throwable) {
	}

}
