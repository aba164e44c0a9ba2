/*
 * Looks up a bean instance by its class; WebUtils creates implementations by reflection.
 */
package com.quasavex.nuke.common.module.web;

public interface WebFactory {
    public <T> T getBean (Class<T> tClass);
}
