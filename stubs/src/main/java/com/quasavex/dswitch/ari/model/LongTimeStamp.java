/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A point in time as fixed-width text, yyyyMMddHHmmssSSS in UTC, so that the text order is the time order
 * (change-log columns are compared as strings in SQL).
 */
public final class LongTimeStamp {

    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("yyyyMMddHHmmssSSS").withZone(DateTimeZone.UTC);

    private LongTimeStamp() {
    }

    public static String format(long millis) {
        return FORMAT.print(millis);
    }

    public static Long parse(String text) {
        return text == null ? null : Long.valueOf(FORMAT.parseMillis(text));
    }
}
