/*
 * Returns the current moment, read from the system clock on each call, as a Joda date type or a
 * java.util.Date in the default time zone.
 */
package com.quasavex.nuke.common.adapter.storage3v2.utils;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class DateGenerator {

    public LocalDate getNow() {
        return new LocalDate();
    }

    public Date getJNow() {
        return new Date();
    }

    public LocalDateTime getDNow() {
        return new LocalDateTime();
    }

    public DateTime getDateTime() {
        return new DateTime();
    }
}
