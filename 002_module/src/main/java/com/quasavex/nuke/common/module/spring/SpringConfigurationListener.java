/*
 * Connects one ApplicationConfiguration to one ConfigurationListener. Once Spring has injected
 * both required properties, afterPropertiesSet sends a single initial notification. After that,
 * every ConfigChangeEvent published in the context is passed on as an update that carries the
 * changed key.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.ConfigurationListener;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationListener;

/**
 * 
 * <pre>
 * 
 * Notify ApplicationConfiguration's listeners when spring bean finish initilization.
 * 
 * {@code
 * <bean id="springConfigurationListener" class="com.quasavex.nuke.common.module.spring.SpringConfigurationListener">
 *  <property name="configuration" ref="appConfiguration"/>
 *  <property name="configurationListener" ref="appPropertyPlaceHolderConfigurer" />
 * </bean>
 * }
 * 
 * </pre>
 * @see ApplicationConfiguration
 * @see ConfigurationListener
 */
public class SpringConfigurationListener implements InitializingBean, ApplicationListener<ConfigChangeEvent> {

	private ApplicationConfiguration configuration;

	private ConfigurationListener configurationListener;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs once, after both required setters, so the listener sees the configuration before
		// any change event reaches it.
		configurationListener.notifyInit(configuration);
	}

	@Override
	public void onApplicationEvent(ConfigChangeEvent configChangeEvent) {
		// Only the key is passed on. The listener reads the new value from the configuration
		// itself.
		configurationListener.notifyUpdate(configuration, configChangeEvent.getKey());
	}

	@Required
	public void setConfiguration(ApplicationConfiguration configuration) {
		this.configuration = configuration;
	}

	@Required
	public void setConfigurationListener(ConfigurationListener configurationListener) {
		this.configurationListener = configurationListener;
	}

}
