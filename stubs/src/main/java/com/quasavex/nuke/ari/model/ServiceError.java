/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.Properties;

public class ServiceError {

    private String code;
    private String value;
    private Properties properties;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return code + ": " + value;
    }
}
