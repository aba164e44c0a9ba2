/*
 * Fixed-name TrackingDefinition that returns the procedure name it was built with, as
 * TrackingCallable reads it.
 */
package com.quasavex.nuke.common.tracking.support;

public class DefaultTrackingDefinition implements TrackingDefinition {

    private final String procedureName;

    public DefaultTrackingDefinition(String procedureName) {
        this.procedureName = procedureName;
    }

    @Override
    public String getProcedureName() {
        return procedureName;
    }
}
