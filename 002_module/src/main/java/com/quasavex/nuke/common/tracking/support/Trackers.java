package com.quasavex.nuke.common.tracking.support;

import com.quasavex.nuke.common.tracking.Sequence;
import com.quasavex.nuke.common.tracking.Tracker;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The tracker of the procedure running in this thread.
 */
public final class Trackers {

    static final String UNKNOWN_PROCEDURE = "Unknown";

    private static final ThreadLocal<Deque<DefaultTracker>> TRACKERS = new ThreadLocal<Deque<DefaultTracker>>() {
        @Override
        protected Deque<DefaultTracker> initialValue() {
            return new ArrayDeque<DefaultTracker>();
        }
    };

    private Trackers() {
    }

    /**
     * @return the innermost tracker of this thread (an EnhancedTracker); outside any tracked procedure, a tracker of
     *         procedure "Unknown" whose events go nowhere
     */
    public static Tracker getTracker() {
        DefaultTracker tracker = TRACKERS.get().peek();
        if (tracker == null) {
            return new DefaultTracker(UNKNOWN_PROCEDURE, Sequence.create(), true);
        }
        return tracker;
    }

    /**
     * Starts tracking a run of the procedure in this thread; nested in a running one, its sequence derives from it.
     */
    static DefaultTracker push(String procedureName) {
        Deque<DefaultTracker> trackers = TRACKERS.get();
        DefaultTracker parent = trackers.peek();
        DefaultTracker tracker = new DefaultTracker(procedureName, parent == null ? Sequence.create() : parent.getSequence().derive(), false);
        trackers.push(tracker);
        return tracker;
    }

    static void pop() {
        Deque<DefaultTracker> trackers = TRACKERS.get();
        trackers.poll();
        if (trackers.isEmpty()) {
            TRACKERS.remove();
        }
    }
}
