package com.quasavex.nuke.common.tracking.support;

import com.quasavex.nuke.common.tracking.Tracker;

/**
 * Work run by {@link TrackingTemplate}.
 */
public interface TrackingCallback<T> {

    T doInTracker(Tracker tracker);
}
