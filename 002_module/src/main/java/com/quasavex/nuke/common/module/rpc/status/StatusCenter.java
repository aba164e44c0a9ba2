package com.quasavex.nuke.common.module.rpc.status;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of the application's {@link StatusAware}s by status prefix.
 */
public class StatusCenter {

    private static final StatusCenter INSTANCE = new StatusCenter();

    private final ConcurrentMap<String, StatusAware> statusAwares = new ConcurrentHashMap<String, StatusAware>();

    public static StatusCenter get() {
        return INSTANCE;
    }

    /**
     * Registers a status source under its prefix, replacing one of the same prefix.
     */
    public void register(StatusAware statusAware) {
        statusAwares.put(statusAware.getStatusPrefix(), statusAware);
    }

    /**
     * @return the source registered under the prefix, null if none
     */
    public StatusAware getStatusAware(String prefix) {
        return statusAwares.get(prefix);
    }
}
