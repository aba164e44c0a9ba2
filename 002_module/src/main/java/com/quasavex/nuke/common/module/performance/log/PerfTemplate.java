/*
 * Runs a Callable inside a trace for a named operation. If the thread already has a tracer, the
 * call joins it. Otherwise a new tracer is started and bound, then after the call ended, unbound
 * and sent to the recorders. Exceptions set the result to "Fail", go to the optional error tracer
 * and are rethrown, with checked ones wrapped in IllegalStateException.
 */
package com.quasavex.nuke.common.module.performance.log;

import java.util.concurrent.Callable;

/**
 * PerfTemplate.
 */
public class PerfTemplate {

	private final String operation;

	private final PerfErrorTracer errorTracer;

	public PerfTemplate(final String operation) {
		// Without an error tracer, failures are still marked on the tracer but reported nowhere
		// else.
		this(operation, null);
	}

	public PerfTemplate(final String operation, final PerfErrorTracer errorTracer) {
		this.operation = operation;
		this.errorTracer = errorTracer;
	}

	public <T> T invoke(final Callable<T> callable) {
		PerfTracer tracer;
		boolean isNewPerf = false;

		// A nested invocation joins the outer tracer, so this template's operation name goes
		// unused.
		if (PerfTracer.isExist()) {
			tracer = PerfTracer.get();
		}
		else {
			isNewPerf = true;
			tracer = new PerfTracer(operation);
		}

		if (isNewPerf) {
			tracer.start();
			// Success is set up front; the catch block overwrites it.
			tracer.result("Success");
		}
		try {
			return callable.call();
		}
		catch (final Exception e) {
			// On a joined tracer this marks the outer operation as failed too.
			tracer.result("Fail");

			if (errorTracer != null) {
				errorTracer.trace(e);
			}

			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new IllegalStateException(e);
		}
		finally {
			// Only the invocation that created the tracer ends and records it, so nested calls
			// yield a single record.
			if (isNewPerf) {
				tracer.end();
				tracer.record();
			}
		}
	}

}
