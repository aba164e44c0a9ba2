/*
 * Sink that PerfTracer.record passes the tracer to, plus two logger name constants.
 */
package com.quasavex.nuke.common.module.performance.log;

/**
 * PerfLogRecorder.
 */
public interface PerfLogRecorder {

	static String LOGGER_NAME_PERF = "perf";

	static String LOGGER_NAME_ACTION = "action";

	String record(PerfTracer tracer);

}
