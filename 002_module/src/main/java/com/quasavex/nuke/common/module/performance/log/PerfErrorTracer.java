/*
 * Callback given a throwable; PerfTemplate hands it each exception the wrapped call throws.
 */
package com.quasavex.nuke.common.module.performance.log;

/**
 * PerfErrorTracer.
 */
public interface PerfErrorTracer {
	void trace(Throwable throwable);
}
