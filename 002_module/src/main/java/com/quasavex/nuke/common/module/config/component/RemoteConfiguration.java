/*
 * Loads and polls configuration through a RemoteSource, whose availability and timestamp drive the
 * reload inherited from ReloadableConfiguration; local writes go to the source as well.
 */
package com.quasavex.nuke.common.module.config.component;

import com.quasavex.nuke.common.module.lang.SortStringMap;

import java.util.Map;

/**
 * Configuration kept by the remote config keeper ({@link RemoteSource}).
 */
public class RemoteConfiguration extends ReloadableConfiguration {

    private final RemoteSource remoteSource;

    public RemoteConfiguration(String name, RemoteSource remoteSource, boolean reloadActivated) {
        super(name, reloadActivated);
        this.remoteSource = remoteSource;
    }

    @Override
    protected Map<String, String> reload() {
        SortStringMap map = new SortStringMap();
        Map<?, ?> all = remoteSource.getAll();
        // A null answer from the source yields an empty map.
        if (all != null) {
            // JSON may hand numbers and booleans
            for (Map.Entry<?, ?> entry : all.entrySet()) {
                // Keys and values become strings, so 8080 becomes "8080" and true becomes "true";
                // a null value stays null rather than becoming "null".
                map.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        return map;
    }

    @Override
    public boolean available() {
        return remoteSource.available();
    }

    @Override
    protected long getCurrentTimestamp() {
        return remoteSource.getCurrentTimestamp();
    }

    /**
     * Stores the value in the config keeper too.
     */
    @Override
    public void setProperty(String key, String value) {
        // The source is written first, so if it throws, the local map keeps its old value and no
        // update fires.
        remoteSource.setProperty(key, value);
        super.setProperty(key, value);
    }
}
