/* Stand-in for the DSwitch RAD library's ReservationNotificationConfirmation, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.model;

import java.util.List;
import java.util.Properties;

public class ReservationNotificationConfirmation {

    private String supplierReservationId;
    private String languageCode;
    private List<String> comments;
    private Properties properties;

    public String getSupplierReservationId() {
        return supplierReservationId;
    }

    public void setSupplierReservationId(String supplierReservationId) {
        this.supplierReservationId = supplierReservationId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public List<String> getComments() {
        return comments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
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
