/*
 * Resolves beans by type from the Spring context held in ApplicationContextWrapper; WebUtils uses
 * it as the default.
 */
package com.quasavex.nuke.common.module.web;

import com.quasavex.nuke.common.module.spring.ApplicationContextWrapper;

public class SpringWebFactory implements WebFactory {
    @Override
    public <T> T getBean(Class<T> tClass) {
        return ApplicationContextWrapper.getContext().getBean(tClass);
    }
}
