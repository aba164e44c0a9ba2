package com.quasavex.nuke.common.module.utils;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Text forms of a throwable.
 */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /**
     * @return the full stack trace, causes included
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        return ExceptionUtils.getStackTrace(throwable);
    }

    /**
     * @return "class: message" of the throwable and of each cause, joined by " <- "
     */
    public static String getSummary(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Throwable each = throwable; each != null; each = (each.getCause() == each ? null : each.getCause())) {
            if (builder.length() > 0) {
                builder.append(" <- ");
            }
            builder.append(each.getClass().getName());
            if (each.getMessage() != null) {
                builder.append(": ").append(each.getMessage());
            }
        }
        return builder.toString();
    }
}
