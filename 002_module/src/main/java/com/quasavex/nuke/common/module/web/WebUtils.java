/*
 * Builds a WebFactory from a class name and falls back to SpringWebFactory when the name is null.
 * Each call creates a new instance.
 */
package com.quasavex.nuke.common.module.web;

import org.apache.commons.lang.ClassUtils;

public class WebUtils {

    public static WebFactory getBeanFactory (String factoryConfig) {
        if (factoryConfig == null)
            factoryConfig = "com.quasavex.nuke.common.module.web.SpringWebFactory";

        try {
            // The class needs an accessible no-argument constructor. Any failure to load or create
            // it is rethrown as IllegalStateException.
            WebFactory beanFactory = (WebFactory) ClassUtils.getClass(factoryConfig).newInstance();
            return beanFactory;
        } catch (Exception e) {
            throw new IllegalStateException("Can not find bean factory", e);
        }
    }
}
