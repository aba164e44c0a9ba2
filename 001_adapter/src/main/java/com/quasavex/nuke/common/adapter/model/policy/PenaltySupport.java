/*
 * Base for penalties that carry one optional deadline, read and replaced through the getter and
 * setter, plus the regular expression that matches the deadline prefix of a penalty text.
 * Deadlines does the parsing of a deadline, and equality, hashing and text all depend on the
 * deadline alone.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import java.io.Serializable;
import java.util.regex.Pattern;

public abstract class PenaltySupport implements Penalty, Serializable {

    private static final long serialVersionUID = 1895724307426384127L;

    /**
     * Deadline prefix of a penalty: AD, or [hour AM|PM][days D], all optional
     */
    private static final Pattern DEADLINE_PATTERN = Pattern.compile("(" + AnyDayDeadline.ANY_DAY + "|"
                                                                    + TimeDeadline.MATCH_PATTERN.pattern() + ")");

    private Deadline deadline;

    public PenaltySupport() {
    }

    public PenaltySupport(Deadline deadline) {
        this.deadline = deadline;
    }

    public static Pattern getDeadlinePattern() {
        return DEADLINE_PATTERN;
    }

    /**
     * @return null when the text has no deadline (no show penalty)
     */
    protected Deadline toDeadline(String text) {
        return Deadlines.toDeadline(text);
    }

    @Override
    public Deadline getDeadline() {
        return deadline;
    }

    @Override
    public void setDeadline(Deadline deadline) {
        this.deadline = deadline;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Subclass fields take no part in hashing or equality unless a subclass overrides both
        // methods.
        result = prime * result + ((deadline == null) ? 0 : deadline.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match: penalties of two different subclasses are never equal, even with the
        // same deadline.
        if (getClass() != obj.getClass())
            return false;
        PenaltySupport other = (PenaltySupport) obj;
        if (deadline == null) {
            if (other.deadline != null)
                return false;
        } else if (!deadline.equals(other.deadline))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Empty text rather than "null" when no deadline is set.
        return deadline == null ? "" : deadline.toString();
    }

}
