package com.quasavex.nuke.common.adapter.res.utils;

import org.apache.commons.lang.StringUtils;

/**
 * Common methods for romanized texts.
 */
public class RomanizationUtil {

    /**
     * Remove non-ASCII symbols.
     *
     * @param input
     *            the raw text
     * @return the text with only ASCII symbols
     */
    public static String removeIllegalSymbol(String input) {
        // A null input throws a NullPointerException.
        return input.replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Remove non-alphabetic ASCII characters at begin of the string, and backslashes and parentheses
     * anywhere in it.
     *
     * @param input
     *            the raw text
     * @return the cleaned text, or null for blank input
     */
    public static String removeIllegalChar(String input) {
        if (StringUtils.isBlank(input)) {
            return null;
        }

        // Only a leading run of ASCII non-letters is stripped. For example, "12 (Smith)" becomes
        // "Smith)". Input made only of such characters gives an empty string, not null.
        input = input.replaceAll("^[\\p{ASCII}&&[^\\p{Alpha}]]+", "");
        // Removes backslashes and parentheses anywhere in the string.
        return input.replaceAll("[\\\\(]|[\\\\)]", "");
    }
}
