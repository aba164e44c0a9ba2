package com.quasavex.nuke.common.adapter.storage3v2.task.domain;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The task properties are kept in one text column as "key=value" lines.
 */
final class TaskProperties {

    private TaskProperties() {
    }

    static Properties toProperties(String text) {
        if (text == null) {
            return null;
        }
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid task properties [" + text + "]", e);
        }
        return properties;
    }

    static String toText(Properties properties) {
        if (properties == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String name : properties.stringPropertyNames()) {
            sb.append(name).append('=').append(properties.getProperty(name)).append('\n');
        }
        return sb.toString();
    }
}
