package com.quasavex.nuke.common.module.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Declared as a bean, it keeps the Spring context for code that Spring does not create (servlets, filters).
 */
public class ApplicationContextWrapper implements ApplicationContextAware {

    private static volatile ApplicationContext context;

    public static ApplicationContext getContext() {
        return context;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        context = applicationContext;
    }
}
