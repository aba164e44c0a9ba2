/*
 * Process-wide singleton that fans out tracking events. DefaultTracker calls multicast,
 * TrackingListenerConfigurator adds and removes listeners through getListeners, and each listener
 * gets each event in list order.
 */
package com.quasavex.nuke.common.tracking.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands every tracking event to every registered listener.
 */
public class GlobalTrackingEventMulticaster {

    private static final Logger log = LoggerFactory.getLogger(GlobalTrackingEventMulticaster.class);

    private static final GlobalTrackingEventMulticaster INSTANCE = new GlobalTrackingEventMulticaster();

    /**
     * Copy-on-write list, so multicast iterates a snapshot: listeners added or removed during a
     * delivery change only later events.
     */
    private final List<TrackingEventListener> listeners = new CopyOnWriteArrayList<TrackingEventListener>();

    public static GlobalTrackingEventMulticaster get() {
        return INSTANCE;
    }

    /**
     * @return the live listener list
     */
    public List<TrackingEventListener> getListeners() {
        return listeners;
    }

    public void multicast(TrackingEvent event) {
        for (TrackingEventListener listener : listeners) {
            try {
                listener.onTrackEvent(event);
            } catch (RuntimeException e) {
                log.warn("Tracking listener " + listener + " failed on " + event, e);
            }
        }
    }
}
