/*
 * Represents a deadline made of an optional hour and an optional day count, read from and written
 * to text such as an hour with AM or PM followed by digits and D. The String constructor uses the
 * static pattern helpers to fill both fields. toString writes them back in the same hour-then-day
 * order. merge combines two deadlines by keeping the greater day and the smaller hour.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import com.quasavex.nuke.common.adapter.cxl.ClockConverter;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeDeadline implements Deadline, Serializable {

    private static final long serialVersionUID = 4971783497178104657L;

    public static final String AM = "AM";
    public static final String PM = "PM";
    public static final String DAY = "D";

    public final static Pattern HOUR_PATTERN = Pattern.compile("\\d*(" + AM + "|" + PM + ")");
    public final static Pattern DAY_PATTERN = Pattern.compile("\\d*" + DAY);
    /**
     * Both groups are optional, so a match may be an hour part, a day part, both in that order, or
     * empty.
     */
    public final static Pattern MATCH_PATTERN = Pattern.compile("(" + HOUR_PATTERN.pattern() + ")?(" + DAY_PATTERN.pattern() + ")?");

    protected Integer hour;
    protected Integer day;

    public TimeDeadline() {
    }
    
    public TimeDeadline(Integer day) {
        this.day = day;
    }

    public TimeDeadline(Integer hour, Integer day) {
        this.hour = hour;
        this.day = day;
    }

    public TimeDeadline(String text) {
        if (!isMatch(text)) {
            throw new IllegalArgumentException("[" + text + "] is not a time deadline");
        }
        // Each part is searched for on its own, e.g. "5PM3D" gives day 3 from "3D" and the hour
        // from "5PM"; an absent part leaves its field null.
        setDay(getDay(text));
        setHour(getHour(text));
    }

    @Override
    public Deadline merge(Deadline deadline) {
        if (deadline == null) {
            return this;
        }
        if (deadline instanceof AnyDayDeadline) {
            return deadline;
        }
        if (deadline instanceof TimeDeadline) {
            TimeDeadline timeDeadline = (TimeDeadline)deadline;
            // Works on a copy, so neither this nor the argument is changed. A null field on either
            // side takes the other's value. E.g. hour 15 and day 2 merged with hour 10 and day 5
            // give hour 10 and day 5.
            TimeDeadline clone = new TimeDeadline(getHour(), getDay());
            // Make sure always get greatest day
            if (timeDeadline.getDay() != null && (clone.getDay() == null || clone.getDay() < timeDeadline.getDay())) {
                clone.setDay(timeDeadline.getDay());
            }
            // Make sure always get smallest hour
            if (timeDeadline.getHour() != null && (clone.getHour() == null || clone.getHour() > timeDeadline.getHour())) {
                clone.setHour(timeDeadline.getHour());
            }
            return clone;
        }
        // Deadline types other than null, AnyDayDeadline and TimeDeadline are rejected here.
        throw new IllegalStateException("Unsupport deadline by class [" + deadline + "]");
    }

    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public static boolean isMatch(String text) {
        return MATCH_PATTERN.matcher(text).find();
    }

    public static Integer getDay(String text) {
        Matcher matcher = DAY_PATTERN.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group();
        // Cuts the text at the D, e.g. "12D" gives "12" and so 12.
        return Integer.parseInt(value.substring(0, value.indexOf(DAY)));
    }

    public static Integer getHour(String text) {
        Matcher matcher = HOUR_PATTERN.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        // The whole match with its AM or PM suffix, such as "5PM", is handed to ClockConverter for
        // conversion to a 24-hour value.
        return ClockConverter.toClockIn24(matcher.group());
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((day == null) ? 0 : day.hashCode());
        result = prime * result + ((hour == null) ? 0 : hour.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a subclass instance never equals a TimeDeadline, even with
        // equal fields.
        if (getClass() != obj.getClass())
            return false;
        TimeDeadline other = (TimeDeadline) obj;
        if (day == null) {
            if (other.day != null)
                return false;
        } else if (!day.equals(other.day))
            return false;
        if (hour == null) {
            if (other.hour != null)
                return false;
        } else if (!hour.equals(other.hour))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (hour != null) {
            // The hour goes before the day, so the output keeps the order that MATCH_PATTERN
            // expects when the text is parsed again.
            builder.append(ClockConverter.toClockIn12(hour));
        }
        if (day != null) {
            builder.append(day).append(DAY);
        }
        return builder.toString();
    }

}
