package com.quasavex.nuke.common.tracking.support;

/**
 * Kind of a tracking event.
 */
public enum TrackingLevel {
    Info, Warn, Error, Enter, Exit, Derive
}
