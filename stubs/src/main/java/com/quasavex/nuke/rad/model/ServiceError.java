/* Stand-in for the nuke RAD service error, written from its callers in nuke-common. */
package com.quasavex.nuke.rad.model;

import java.util.Properties;

public class ServiceError {

    private final String code;
    private final String value;
    private final Properties properties;

    public ServiceError(String code, String value, Properties properties) {
        this.code = code;
        this.value = value;
        this.properties = properties;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return code + ": " + value;
    }
}
