/*
 * ThreadFactory that gives each new thread the fixed name; daemon status and priority are not set
 * here, so they come from the creating thread.
 */
package com.quasavex.nuke.common.module.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Gives every thread the same given name.
 */
public class SingleThreadFactory implements ThreadFactory {

    private final String name;

    public SingleThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
