/*
 * Immutable record of one tracking event, made up of the procedure, the sequence of its run, the
 * level and an optional message; DefaultTracker builds it and the multicaster delivers it to
 * listeners.
 */
package com.quasavex.nuke.common.tracking.event;

import com.quasavex.nuke.common.tracking.Sequence;
import com.quasavex.nuke.common.tracking.support.TrackingLevel;

/**
 * Something that happened in a run of a procedure.
 */
public class TrackingEvent {

    private final String procedureName;

    private final Sequence sequence;

    private final TrackingLevel level;

    private final String message;

    /**
     * Wall-clock milliseconds taken when the event object is built, which is when the tracker
     * reports it.
     */
    private final long timestamp = System.currentTimeMillis();

    public TrackingEvent(String procedureName, Sequence sequence, TrackingLevel level, String message) {
        this.procedureName = procedureName;
        this.sequence = sequence;
        this.level = level;
        this.message = message;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public TrackingLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // E.g. procedure "Job", token "a1.2", Warn and "slow" give "Job[a1.2] Warn slow"; with a
        // null message the text ends after the level, as in "Job[a1.2] Enter".
        return procedureName + "[" + sequence + "] " + level + (message == null ? "" : " " + message);
    }
}
