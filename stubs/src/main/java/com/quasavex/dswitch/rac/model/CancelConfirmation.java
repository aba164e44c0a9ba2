/* Stand-in for the DSwitch RAC library's CancelConfirmation, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.List;
import java.util.Properties;

public class CancelConfirmation {

    private List<String> comments;
    private String languageCode;
    private Properties properties;

    public List<String> getComments() {
        return comments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties == null ? null : properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        if (properties == null) {
            properties = new Properties();
        }
        properties.setProperty(key, value);
    }
}
