/*
 * Package-private tracker for one run. info, warn and error each publish a TrackingEvent of their
 * level through track, and derive hands out child tokens from the run's Sequence. Trackers creates
 * the instances, and TrackingTemplate adds the Enter, Exit and Error events.
 */
package com.quasavex.nuke.common.tracking.support;

import com.quasavex.nuke.common.tracking.EnhancedTracker;
import com.quasavex.nuke.common.tracking.Sequence;
import com.quasavex.nuke.common.tracking.event.GlobalTrackingEventMulticaster;
import com.quasavex.nuke.common.tracking.event.TrackingEvent;

/**
 * Tracker of one run of a procedure; its events go to the {@link GlobalTrackingEventMulticaster} unless it is
 * detached (used outside any tracked procedure).
 */
class DefaultTracker implements EnhancedTracker {

    private final String procedureName;

    private final Sequence sequence;

    /**
     * True only for the tracker Trackers.getTracker makes when no procedure runs; track then drops
     * every event.
     */
    private final boolean detached;

    DefaultTracker(String procedureName, Sequence sequence, boolean detached) {
        this.procedureName = procedureName;
        this.sequence = sequence;
        this.detached = detached;
    }

    Sequence getSequence() {
        return sequence;
    }

    @Override
    public String getProcedureName() {
        return procedureName;
    }

    @Override
    public void info(String message) {
        track(TrackingLevel.Info, message);
    }

    @Override
    public void warn(String message) {
        track(TrackingLevel.Warn, message);
    }

    void error(String message) {
        track(TrackingLevel.Error, message);
    }

    @Override
    public String derive(String message) {
        // Shares the counter that Trackers.push uses for nested runs: for token "t", a nested run
        // takes "t.1" and a later derive returns "t.2".
        String token = sequence.derive().getToken();
        // With a null message, the new token itself is recorded as the message.
        track(TrackingLevel.Derive, message == null ? token : message);
        return token;
    }

    void track(TrackingLevel level, String message) {
        if (!detached) {
            GlobalTrackingEventMulticaster.get().multicast(new TrackingEvent(procedureName, sequence, level, message));
        }
    }
}
