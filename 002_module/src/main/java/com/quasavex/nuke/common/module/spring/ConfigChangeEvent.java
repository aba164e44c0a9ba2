/*
 * Spring application event carrying one configuration key and its new value, with the
 * Configuration that changed as the event source, which getSource returns.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.config.Configuration;

import org.springframework.context.ApplicationEvent;

/**
 * A configuration key got a new value.
 */
public class ConfigChangeEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final String key;

    private final String value;

    /**
     * The source must not be null, since java.util.EventObject rejects a null source.
     */
    public ConfigChangeEvent(Configuration source, String key, String value) {
        super(source);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
