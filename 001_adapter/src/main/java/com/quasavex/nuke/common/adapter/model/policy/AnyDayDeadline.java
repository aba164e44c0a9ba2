/*
 * A deadline meaning any day, written AD. Every instance equals every other, and merging with it
 * always yields AD.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import java.io.Serializable;
import java.util.regex.Pattern;

public final class AnyDayDeadline implements Deadline, Serializable {

    private static final long serialVersionUID = 5230181050923816224L;

    public static final String   ANY_DAY    = "AD";
    
    public final static Pattern   MATCH_PATTERN    = Pattern.compile("^" + ANY_DAY);

    public static boolean isMatch(String text) {
        return MATCH_PATTERN.matcher(text).find();
    }

    @Override
    public Deadline merge(Deadline deadline) {
        // AD already covers any other deadline, so it absorbs whatever it is merged with.
        return this;
    }
    
    @Override
    public int hashCode() {
        // Constant because all instances are equal.
        return 123;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AnyDayDeadline) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return ANY_DAY;
    }
}
