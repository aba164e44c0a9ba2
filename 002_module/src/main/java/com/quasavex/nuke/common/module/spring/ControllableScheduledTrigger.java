/*
 * Adds an on/off switch to ScheduledTrigger. Scheduling begins only while enabled, and toggling
 * the switch at runtime starts a fresh executor or shuts the current one down.
 */
package com.quasavex.nuke.common.module.spring;

public class ControllableScheduledTrigger extends ScheduledTrigger {

	private boolean enabled;

	public ControllableScheduledTrigger(Runnable runnable, String threadName, int delay, boolean enabled) {
		super(runnable, threadName, delay);
		this.enabled = enabled;
	}

	public ControllableScheduledTrigger(Runnable runnable, String threadName, int delay, int period, boolean enabled) {
		super(runnable, threadName, delay, period);
		this.enabled = enabled;
	}

	@Override
	protected void startup() {
		// Also guards the startup call from afterPropertiesSet, so a trigger built disabled
		// creates no executor at all.
		if (this.enabled) {
			super.startup();
		}
	}

	public void setEnabled(boolean enabled) {
		// Setting the current value does nothing, which avoids starting a second executor or
		// shutting down twice.
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		if (this.enabled) {
			startup();
		} else {
			destroy();
		}
	}

}
