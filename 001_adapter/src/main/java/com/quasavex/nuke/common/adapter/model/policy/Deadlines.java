/*
 * Turns deadline text into AD, a TimeDeadline, or null when neither an hour nor a day is found.
 */
package com.quasavex.nuke.common.adapter.model.policy;

public class Deadlines {
    public static Deadline toDeadline(String text) {
        // AD
        if (AnyDayDeadline.isMatch(text)) {
            return new AnyDayDeadline();
        } 
        // PM / D
        Integer hour = TimeDeadline.getHour(text);
        Integer day = TimeDeadline.getDay(text);
        if (hour == null && day == null) {
            return null;
        } else {
            return new TimeDeadline(hour, day);
        }
    }
}
