/*
 * Configures tracking listeners from the application configuration and registers the status-aware
 * ones with the status center. The configuration, configurator and status center default to
 * singletons or new instances, and setters can replace them before initialization.
 * afterPropertiesSet loads every configuration property into the configurator, and each
 * ConfigChangeEvent then applies one key and value. After both, registerMonitor rescans the global
 * listener list, so listeners added by a configuration change are registered too.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.rpc.status.StatusAware;
import com.quasavex.nuke.common.module.rpc.status.StatusCenter;
import com.quasavex.nuke.common.tracking.event.GlobalTrackingEventMulticaster;
import com.quasavex.nuke.common.tracking.event.TrackingEventListener;
import com.quasavex.nuke.common.tracking.event.support.TrackingListenerConfigurator;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;

public class TrackingConfigurator implements InitializingBean, ApplicationListener<ConfigChangeEvent> {

	private ApplicationConfiguration configuration = ApplicationConfiguration.get();
	
	private TrackingListenerConfigurator configurator = new TrackingListenerConfigurator();
	
	private StatusCenter statusCenter = StatusCenter.get();

	@Override
	public void afterPropertiesSet() throws Exception {
		configurator.init(configuration.toProperties());
		registerMonitor();
	}

	@Override
	public void onApplicationEvent(ConfigChangeEvent event) {
		configurator.setProperty(event.getKey(), event.getValue());
		registerMonitor();
	}

	/**
	 * Registers every status-aware tracking listener not yet known to the status center.
	 */
	protected void registerMonitor() {
		List<TrackingEventListener> listeners = GlobalTrackingEventMulticaster.get().getListeners();
		for (TrackingEventListener listener : listeners) {
			if (listener instanceof StatusAware) {
				StatusAware statusAware = (StatusAware) listener;
				// Listeners are deduplicated by status prefix. Repeated scans register a listener
				// only once, and a second listener with an already-registered prefix is never
				// registered.
				if (statusCenter.getStatusAware(statusAware.getStatusPrefix()) == null) {
					statusCenter.register(statusAware);
				}
			}
		}
	}

	public void setConfiguration(ApplicationConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setConfigurator(TrackingListenerConfigurator configurator) {
		this.configurator = configurator;
	}

	public void setStatusCenter(StatusCenter statusCenter) {
		this.statusCenter = statusCenter;
	}

}
