/*
 * Pushes configuration values whose keys start with a prefix into one named Spring bean through a
 * single-argument update method that takes Properties. Before that bean initializes, the
 * post-processor captures the bean and finds its update method. It then optionally passes it every
 * configured key under the prefix. Later ConfigChangeEvents with a matching key reuse the captured
 * bean and method to deliver just the changed entry. Failures at startup abort with an exception,
 * while failures on change events are only logged.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.commons.lang.reflect.MethodUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationListener;

public class BeanConfigurableProperties implements ApplicationListener<ConfigChangeEvent>, BeanPostProcessor {
	
	private static Logger LOGGER= LoggerFactory.getLogger(BeanConfigurableProperties.class);
	
	private ApplicationConfiguration applicationConfiguration;
	private String prefix;
	private Object bean;
	private String beanName;
	private Method updateMethod;
	private String updateMethodName;
	/**
	 * When false, the bean gets no initial values at post-processing and only receives later
	 * change events; the three-argument constructor leaves it true.
	 */
	private boolean init = true;
	
	public BeanConfigurableProperties() {
	}

	public BeanConfigurableProperties(String prefix, String beanName, String updateMethodName) {
		this.prefix = prefix;
		this.beanName = beanName;
		this.updateMethodName = updateMethodName;
	}

	public BeanConfigurableProperties(String prefix, String beanName, String updateMethodName, boolean init) {
		this(prefix, beanName, updateMethodName);
		this.init = init;
	}
	
	@Override
	public void onApplicationEvent(ConfigChangeEvent configChangeEvent) {
		// Matching is a plain startsWith, so with prefix "db" both "db.url" and "dbx.size" pass,
		// while "cache.size" is ignored.
		if (!configChangeEvent.getKey().startsWith(this.prefix)) return;
		Properties properties = new Properties();
		// Only the changed entry is passed, so each call of the update method carries one key
		// rather than the whole prefixed set.
		properties.setProperty(configChangeEvent.getKey(), configChangeEvent.getValue());
		try {
			invokeSetProperties(properties);
		} catch (Exception e) {
			LOGGER.error("update value [0] failed for [1]", configChangeEvent.getValue(), toString());
		}
	}
	
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		if (!beanName.equals(this.beanName)) return bean;
		// The lookup runs once, so the first bean seen with this name is the one that is kept for
		// all later events.
		if (this.updateMethod == null) {
			initUpdateMethod(bean);
		}
		if (!init) return bean;
		LOGGER.debug("init config properties for bean {} with id {}", bean, beanName);
		Properties properties = new Properties();
		// Keys come from getKeys(prefix), so applicationConfiguration must be set before the
		// target bean is post-processed.
		for (String key : applicationConfiguration.getKeys(prefix)) {
			properties.setProperty(key, applicationConfiguration.getString(key));
		}
		try {
			invokeSetProperties(properties);
		} catch (Exception e) {
			// For an InvocationTargetException, getCause() is the exception thrown inside the
			// update method itself.
			throw new IllegalStateException("init properties " + properties + " failed for " + toString(), e.getCause());
		}
		return bean;
	}

	private void initUpdateMethod(Object bean) {
		this.bean = bean;
		// Finds an accessible method with this name that takes exactly one Properties parameter,
		// searching the bean's runtime class.
		this.updateMethod = MethodUtils.getAccessibleMethod(bean.getClass(), this.updateMethodName, Properties.class);
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	public void invokeSetProperties(Properties properties) throws IllegalAccessException, InvocationTargetException {
		LOGGER.debug("set config properties with prefix {} of bean {} using method {}", prefix, bean, updateMethod.getName());
		updateMethod.invoke(bean, properties);
	}

	@Override
	public String toString() {
		return "Bean " + this.bean.getClass() + ", property update method " + updateMethod.getName() + " with prefix " + prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public Object getBean() {
		return bean;
	}

	public Method getUpdateMethod() {
		return updateMethod;
	}

	public void setApplicationConfiguration(ApplicationConfiguration applicationConfiguration) {
		this.applicationConfiguration = applicationConfiguration;
	}


	
}
