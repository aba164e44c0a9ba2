package com.quasavex.nuke.common.module.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.TreeMap;

/**
 * String map sorted by key, loadable from properties text.
 */
public class SortStringMap extends TreeMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * Adds the entries of a properties text.
     */
    public void read(InputStream inputStream, String charset) throws IOException {
        Properties properties = new Properties();
        properties.load(new InputStreamReader(inputStream, charset));
        for (String key : properties.stringPropertyNames()) {
            put(key, properties.getProperty(key));
        }
    }
}
