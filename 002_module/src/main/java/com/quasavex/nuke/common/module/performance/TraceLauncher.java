/*
 * Decides, for each trace name, whether a call should be timed at all.
 */
package com.quasavex.nuke.common.module.performance;

public interface TraceLauncher {

	public boolean isTraceEnable(String name);
}
