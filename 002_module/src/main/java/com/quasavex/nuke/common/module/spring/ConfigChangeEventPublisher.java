/*
 * Bridges the configuration source to Spring events. After injection it registers itself as a
 * listener on the ApplicationConfiguration, so setConfiguration must have been called by then.
 * Each update notification becomes a ConfigChangeEvent that carries the key and its current string
 * value, and listeners such as BeanConfigurableProperties receive it. Initial-load notifications
 * are ignored.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.config.ConfigurationListener;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ConfigChangeEventPublisher implements InitializingBean, ConfigurationListener, ApplicationContextAware {
	
	private ApplicationConfiguration configuration;
	
	private ApplicationContext applicationContext;

	@Override
	public void afterPropertiesSet() throws Exception {
		this.configuration.addListener(this);
	}

	public void setConfiguration(ApplicationConfiguration configuration) {
		this.configuration = configuration;
	}
	
	@Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	@Override
	public void notifyInit(Configuration configuration) {
	}

	@Override
	public void notifyUpdate(Configuration configuration, String key) {
		// The value is read from the configuration at the moment of notification and sent inside
		// the event.
		this.applicationContext.publishEvent(new ConfigChangeEvent(configuration, key, configuration.getString(key)));
	}

	

}
