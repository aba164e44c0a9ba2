/*
 * Holds configuration values in a map that writers replace with a fresh copy instead of editing,
 * so readers use whichever map they pick up without locking. setProperty and clearProperty copy
 * the current map under the object's monitor, publish the result through the volatile field, and
 * then call the listeners outside the monitor. Every typed getter reads through getProperty.
 * Update events go out only after init() has set the initialized flag.
 */
package com.quasavex.nuke.common.module.config.component;

import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.config.ConfigurationListener;
import com.quasavex.nuke.common.module.lang.SortStringMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Configuration held in a string map. Listeners get {@link ConfigurationListener#notifyInit} at {@link #init()} and
 * {@link ConfigurationListener#notifyUpdate} for each key set or cleared after it.
 */
public abstract class BaseConfiguration implements Configuration {

    /**
     * the values; replaced, never changed in place, once readers may see it
     */
    protected volatile Map<String, String> stringMap = new SortStringMap();

    /**
     * Copy-on-write, so listeners can be added while another thread is looping over them.
     */
    private final List<ConfigurationListener> listeners = new CopyOnWriteArrayList<ConfigurationListener>();

    private final String name;

    private volatile boolean initialized;

    public BaseConfiguration() {
        this(null);
    }

    public BaseConfiguration(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Marks the configuration ready and tells the listeners; subclasses load their values first.
     */
    public void init() {
        // Set before the loop, so a key changed by a listener inside notifyInit already fires
        // notifyUpdate.
        initialized = true;
        for (ConfigurationListener listener : listeners) {
            listener.notifyInit(this);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Forgets values and listeners, back to before {@link #init()}.
     */
    protected synchronized void reset() {
        initialized = false;
        listeners.clear();
        stringMap = new SortStringMap();
    }

    public void addListener(ConfigurationListener listener) {
        listeners.add(listener);
    }

    protected void fireUpdate(String key) {
        // Before init() or after reset(), changes are stored but no listener hears of them.
        if (!initialized) {
            return;
        }
        for (ConfigurationListener listener : listeners) {
            listener.notifyUpdate(this, key);
        }
    }

    public void setProperty(String key, String value) {
        synchronized (this) {
            // The copy is filled before it is published, so readers never see a half-built map;
            // the monitor stops two writers from losing each other's change.
            Map<String, String> map = new SortStringMap();
            map.putAll(stringMap);
            map.put(key, value);
            stringMap = map;
        }
        // Runs outside the monitor, and fires even when the new value equals the old one.
        fireUpdate(key);
    }

    public void clearProperty(String key) {
        synchronized (this) {
            // Removing an absent key changes nothing and fires no event.
            if (!stringMap.containsKey(key)) {
                return;
            }
            Map<String, String> map = new SortStringMap();
            map.putAll(stringMap);
            map.remove(key);
            stringMap = map;
        }
        fireUpdate(key);
    }

    /**
     * @return all values, sorted by key
     */
    public Map<String, String> toStringMap() {
        // Wraps the current map without copying it; since setProperty and clearProperty replace
        // the map rather than edit it, the view keeps the values of that moment.
        return Collections.unmodifiableMap(stringMap);
    }

    @Override
    public boolean containsKey(String key) {
        return stringMap.containsKey(key);
    }

    @Override
    public String getProperty(String key) {
        return stringMap.get(key);
    }

    @Override
    public String getString(String key) {
        return getProperty(key);
    }

    @Override
    public Integer getInteger(String key) {
        String value = getProperty(key);
        // Surrounding spaces are trimmed: " 42 " gives 42, "" or "  " gives null, and a non-number
        // such as "4x" throws NumberFormatException.
        return StringUtils.isBlank(value) ? null : Integer.valueOf(value.trim());
    }

    @Override
    public int getInteger(String key, int defaultValue) {
        Integer value = getInteger(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        String value = getProperty(key);
        // Only "true" in any letter case gives TRUE; any other non-blank text, such as "yes",
        // gives FALSE, and the default is used only for a missing or blank value.
        return StringUtils.isBlank(value) ? defaultValue : Boolean.valueOf(value.trim());
    }

    @Override
    public Iterable<String> getKeys(String prefix) {
        List<String> keys = new ArrayList<String>();
        for (String key : toStringMap().keySet()) {
            // A null prefix returns every key.
            if (prefix == null || key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    public List<String> getList(String key) {
        String value = getProperty(key);
        if (value == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Example: "a, b,,c " gives [a, b, c]; blank parts are dropped, and an empty value gives
        // an empty list rather than null.
        for (String part : value.split(",")) {
            if (StringUtils.isNotBlank(part)) {
                list.add(part.trim());
            }
        }
        return list;
    }

    @Override
    public Set<String> getSet(String key) {
        List<String> list = getList(key);
        // Keeps the list's order and drops repeats, so "a,b,a" gives [a, b].
        return list == null ? null : new LinkedHashSet<String>(list);
    }

    @Override
    public Properties toProperties() {
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : toStringMap().entrySet()) {
            // Keys with a null value are skipped because Properties cannot hold nulls.
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        return properties;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName() + "]";
    }
}
