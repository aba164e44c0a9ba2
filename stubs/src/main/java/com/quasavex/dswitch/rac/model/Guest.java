/* Stand-in for the DSwitch RAC library's Guest, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.Properties;

public class Guest {

    private String givenName;
    private String surname;
    private String telephone;
    private String email;
    private Properties properties;

    public Guest() {
    }

    public Guest(String givenName, String surname, String telephone, String email) {
        this.givenName = givenName;
        this.surname = surname;
        this.telephone = telephone;
        this.email = email;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
}
