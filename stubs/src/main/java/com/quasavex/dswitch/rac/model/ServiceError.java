/* Stand-in for the DSwitch RAC library's ServiceError, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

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

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
