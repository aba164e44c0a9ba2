/*
 * Turns tracing on or off for every name at once through one flag, which starts on.
 */
package com.quasavex.nuke.common.module.performance;

public class GlobelControlTraceLauncher implements TraceLauncher {

	private Boolean isTrace = true;

	public boolean isTraceEnable(String name) {
		return isTrace;
	}

	public void setIsTrace(Boolean isTrace) {
		this.isTrace = isTrace;
	}
}
