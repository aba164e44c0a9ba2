package com.quasavex.nuke.common.module.config;

import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Read-only view of string configuration values by key.
 */
public interface Configuration {

    boolean containsKey(String key);

    String getProperty(String key);

    /**
     * @return same as {@link #getProperty(String)}
     */
    String getString(String key);

    /**
     * @return the value as an integer, null when the key is absent or blank
     */
    Integer getInteger(String key);

    int getInteger(String key, int defaultValue);

    Boolean getBoolean(String key, Boolean defaultValue);

    /**
     * @return the keys that start with the prefix (prefix included), sorted
     */
    Iterable<String> getKeys(String prefix);

    /**
     * @return the comma separated parts of the value, trimmed, null when the key is absent
     */
    List<String> getList(String key);

    /**
     * @return {@link #getList(String)} as a set, null when the key is absent
     */
    Set<String> getSet(String key);

    Properties toProperties();
}
