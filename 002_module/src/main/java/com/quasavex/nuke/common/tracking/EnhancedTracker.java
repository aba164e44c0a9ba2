package com.quasavex.nuke.common.tracking;

/**
 * A tracker that names its procedure and hands out sequences for work done elsewhere on its behalf.
 */
public interface EnhancedTracker extends Tracker {

    String getProcedureName();

    /**
     * Records a Derive event and returns a new sequence token, child of the current one, to pass on (e.g. in an
     * HTTP header) to work done for this procedure.
     */
    String derive(String message);
}
