/*
 * Callback that the global multicaster hands each tracking event to.
 */
package com.quasavex.nuke.common.tracking.event;

public interface TrackingEventListener {

    void onTrackEvent(TrackingEvent event);
}
