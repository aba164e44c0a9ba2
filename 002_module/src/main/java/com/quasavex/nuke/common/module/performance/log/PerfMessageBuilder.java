/*
 * Turns a tracer into text; PerfTracer.toString delegates to the installed builder.
 */
package com.quasavex.nuke.common.module.performance.log;

/**
 * PerfMessageBuilder.
 */
public interface PerfMessageBuilder {

	String toString(PerfTracer tracer);
}
