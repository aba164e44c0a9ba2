/*
 * Wraps a Callable so it runs with a chosen PerfTracer bound to whatever thread calls it. Work
 * handed to another thread can then report into the tracer of the thread that built the wrapper.
 */
package com.quasavex.nuke.common.module.performance.log;

import java.util.concurrent.Callable;

/**
 * PerfDeriveCallable.
 */
public class PerfDeriveCallable<V> implements Callable<V> {

	private final Callable<V> callable;

	private final PerfTracer tracer;

	/**
	 * Constructor.
	 *
	 * @param callable
	 */
	public PerfDeriveCallable(final Callable<V> callable) {
		// PerfTracer.get() is read here, on the creating thread, not when call runs; with nothing
		// bound it yields a new unbound tracer named "Unknown".
		this(PerfTracer.get(), callable);
	}

	/**
	 * Constructor.
	 *
	 * @param tracer
	 * @param callable
	 */
	public PerfDeriveCallable(final PerfTracer tracer, final Callable<V> callable) {
		this.tracer = tracer;
		this.callable = callable;
	}

	/**
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public V call() throws Exception {
		try {
			PerfTracer.Context.set(tracer);
			return callable.call();
		}
		finally {
			// Clears the binding whether the call returned or threw, so a pooled thread keeps no
			// tracer; a binding the thread had before is not restored.
			PerfTracer.Context.remove();
		}
	}

}
