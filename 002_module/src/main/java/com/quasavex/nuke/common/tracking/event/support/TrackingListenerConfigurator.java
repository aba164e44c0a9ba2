/*
 * Keeps the tracking.listener.* properties it has seen and the listeners built from them, and
 * mirrors each addition and removal into the global multicaster. init loads an initial set.
 * setProperty applies a single later change, rebuilding a listener when its class key changes or
 * setting one bean property when a sub-key changes. Both are synchronized, so the listener map and
 * the stored properties change together.
 */
package com.quasavex.nuke.common.tracking.event.support;

import com.quasavex.nuke.common.tracking.event.GlobalTrackingEventMulticaster;
import com.quasavex.nuke.common.tracking.event.TrackingEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the tracking listeners of the {@link GlobalTrackingEventMulticaster} from configuration:
 * <code>tracking.listener.&lt;name&gt;=&lt;class&gt;</code> creates a listener (blank removes it),
 * <code>tracking.listener.&lt;name&gt;.&lt;property&gt;=&lt;value&gt;</code> sets a bean property of it
 * (e.g. <code>tracking.listener.status=...rpc.status.TrackingStatus</code>,
 * <code>tracking.listener.status.periods=1,15,60</code>).
 */
public class TrackingListenerConfigurator {

    private static final Logger log = LoggerFactory.getLogger(TrackingListenerConfigurator.class);

    public static final String PREFIX = "tracking.listener.";

    /**
     * The listeners this object created, by name; only these are taken out of the multicaster when
     * replaced.
     */
    private final Map<String, TrackingEventListener> listeners = new HashMap<String, TrackingEventListener>();

    /**
     * Every tracking.listener.* property kept so far, so a rebuilt listener gets all its stored
     * sub-properties again.
     */
    private final Properties properties = new Properties();

    private final GlobalTrackingEventMulticaster multicaster = GlobalTrackingEventMulticaster.get();

    public synchronized void init(Properties configuration) {
        for (String key : configuration.stringPropertyNames()) {
            if (key.startsWith(PREFIX)) {
                properties.setProperty(key, configuration.getProperty(key));
            }
        }
        // Only keys with no dot after the prefix name a listener class; sub-properties are applied
        // inside createListener, so the order of this loop does not matter.
        for (String key : properties.stringPropertyNames()) {
            String name = key.substring(PREFIX.length());
            if (name.indexOf('.') < 0) {
                createListener(name, properties.getProperty(key));
            }
        }
    }

    public synchronized void setProperty(String key, String value) {
        if (!key.startsWith(PREFIX)) {
            return;
        }
        // A null value deletes the stored key; for a class key this also removes the listener
        // below.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        String name = key.substring(PREFIX.length());
        int dot = name.indexOf('.');
        // E.g. "tracking.listener.status" gives name "status" and rebuilds that listener;
        // "tracking.listener.status.periods" gives dot 6, listener "status" and property
        // "periods".
        if (dot < 0) {
            createListener(name, value);
        } else {
            TrackingEventListener listener = listeners.get(name.substring(0, dot));
            // A sub-property for a listener not yet created is only stored, and it is applied when
            // that listener is built.
            if (listener != null && value != null) {
                setListenerProperty(listener, name.substring(dot + 1), value);
            }
        }
    }

    private void createListener(String name, String className) {
        // The old listener is detached first, so if the new class fails to load, the name ends up
        // with no listener.
        TrackingEventListener old = listeners.remove(name);
        if (old != null) {
            multicaster.getListeners().remove(old);
        }
        if (StringUtils.isBlank(className)) {
            return;
        }
        TrackingEventListener listener;
        try {
            // Needs a public no-argument constructor, and initialize=true runs static
            // initializers; any failure, including a class that is not a listener, becomes an
            // IllegalArgumentException.
            listener = (TrackingEventListener) Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader()).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Create tracking listener [" + name + "] of class [" + className + "] failed", e);
        }
        String propertyPrefix = PREFIX + name + ".";
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(propertyPrefix)) {
                setListenerProperty(listener, key.substring(propertyPrefix.length()), properties.getProperty(key));
            }
        }
        // Registered only after all its properties are set, so the multicaster never sees a
        // half-configured listener.
        listeners.put(name, listener);
        multicaster.getListeners().add(listener);
        log.info("Tracking listener [{}] registered: {}", name, className);
    }

    private void setListenerProperty(TrackingEventListener listener, String property, String value) {
        try {
            // BeanUtils converts the string value to the property's declared type; any exception
            // it throws is rethrown as an IllegalArgumentException.
            BeanUtils.setProperty(listener, property, value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Set property [" + property + "] of tracking listener " + listener + " failed", e);
        }
    }
}
