package com.quasavex.nuke.common.tracking;

/**
 * Records what happens in the running procedure (see support.Trackers#getTracker()).
 */
public interface Tracker {

    void info(String message);

    void warn(String message);
}
