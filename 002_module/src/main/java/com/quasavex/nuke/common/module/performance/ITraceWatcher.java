/*
 * Contract for a timed trace that callers open, close and render as flat or nested text.
 */
package com.quasavex.nuke.common.module.performance;

public interface ITraceWatcher {

	public void enter();

	public void enter(String message);

	public void exit();

	public String toTraceMessage(boolean isTraceFlat);

	boolean isCompleted();
}
