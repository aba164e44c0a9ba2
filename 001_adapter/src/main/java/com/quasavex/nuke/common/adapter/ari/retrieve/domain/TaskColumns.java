/*
 * Converts between entity text columns and the sets or Properties the code works with. Each pair
 * maps null to null, and the text forms have to stay parseable by the matching reader method. Both
 * directions lose order and type detail: sets come back as HashSets, and property values come back
 * as Strings.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.domain;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Text forms of the task columns that hold a set of codes ("a,b,c") or properties (properties-file text);
 * the storage tasks and the reservation entities keep their Properties columns in the same form.
 */
public final class TaskColumns {

    private TaskColumns() {
    }

    /**
     * An empty set gives "", which toSet turns back into an empty set rather than null, because
     * empty items are dropped.
     */
    public static String toText(Set<String> values) {
        return values == null ? null : Joiner.on(",").join(values);
    }

    public static Set<String> toSet(String text) {
        // Splits on commas, trims each item and drops empty ones, so ",A, B,," gives {A, B};
        // duplicates collapse into one element.
        return text == null ? null : Sets.newHashSet(Splitter.on(',').trimResults().omitEmptyStrings().split(text));
    }

    public static String toText(Properties properties) {
        if (properties == null) {
            return null;
        }
        // Copies every entry as strings first, so values that are not Strings (such as an Integer
        // 5) are stored as their text "5" and read back as String.
        Properties strings = new Properties();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            strings.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        StringWriter writer = new StringWriter();
        try {
            // Properties.store always writes a leading timestamp comment even with a null comment;
            // the loop below drops comment lines so the stored text depends only on the entries.
            strings.store(writer, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder text = new StringBuilder();
        // Splits on either line ending and rejoins with '\n', so the result does not depend on the
        // platform line separator; an empty Properties gives "".
        for (String line : writer.toString().split("\r?\n")) {
            if (!line.startsWith("#")) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }

    public static Properties toProperties(String text) {
        if (text == null) {
            return null;
        }
        Properties properties = new Properties();
        try {
            // Parses properties-file syntax, so escapes written by store are undone; "" gives an
            // empty Properties, not null.
            properties.load(new StringReader(text));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
