package com.quasavex.nuke.common.tracking.support;

/**
 * What a tracked procedure is called.
 */
public interface TrackingDefinition {

    String getProcedureName();
}
