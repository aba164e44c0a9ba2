/*
 * Builds a new Properties from a source plus the internal entries whose keys start with any of the
 * given prefixes.
 */
package com.quasavex.nuke.common.adapter.rac.util;

import java.util.Properties;

import org.apache.commons.collections.MapUtils;

public abstract class PropertiesUtils {
    /**
     * Neither input is changed. Null or empty inputs are skipped, internal values override source
     * values on equal keys, and an empty prefix copies every internal key.
     */
    public static Properties copyProperties(Properties source, Properties internal, String... prefixs){
        Properties properties = new Properties();

        if(MapUtils.isNotEmpty(source)){
            properties.putAll(source);    
        }

        if(MapUtils.isNotEmpty(internal) && prefixs != null){
            for(String key : internal.stringPropertyNames()){
                for(String prefix : prefixs){
                    if(key.startsWith(prefix)){
                        properties.put(key, internal.getProperty(key));
                    }

                }
            }
        }

        return properties;
    }
}
