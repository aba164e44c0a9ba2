package com.quasavex.nuke.common.tracking.support;

import com.quasavex.nuke.common.module.utils.ThrowableUtils;

/**
 * Runs a callback as one tracked run of a procedure: Enter, the callback's own events, Error if it throws, Exit.
 */
public class TrackingTemplate {

    private final String procedureName;

    public TrackingTemplate(String procedureName) {
        this.procedureName = procedureName;
    }

    public <T> T execute(TrackingCallback<T> callback) {
        DefaultTracker tracker = Trackers.push(procedureName);
        try {
            tracker.track(TrackingLevel.Enter, null);
            return callback.doInTracker(tracker);
        } catch (RuntimeException e) {
            tracker.error(ThrowableUtils.getSummary(e));
            throw e;
        } catch (Error e) {
            tracker.error(ThrowableUtils.getSummary(e));
            throw e;
        } finally {
            tracker.track(TrackingLevel.Exit, null);
            Trackers.pop();
        }
    }
}
