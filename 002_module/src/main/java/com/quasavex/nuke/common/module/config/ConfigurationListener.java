package com.quasavex.nuke.common.module.config;

/**
 * Told when a configuration is ready and when one of its keys changes.
 */
public interface ConfigurationListener {

    void notifyInit(Configuration configuration);

    void notifyUpdate(Configuration configuration, String key);
}
