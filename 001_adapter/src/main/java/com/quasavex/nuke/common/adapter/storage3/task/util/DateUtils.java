package com.quasavex.nuke.common.adapter.storage3.task.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * @return the date as "yyyy-MM-dd HH:mm:ss", or null for null
     */
    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(PATTERN).format(date);
    }
}
