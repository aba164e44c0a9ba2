/*
 * Embeddable copy of a RAC guest. The constructor copies the guest's names, telephone, e-mail and
 * properties into column fields, and toRACGuest builds a new Guest from them. Equality and hashing
 * cover all five fields.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import com.quasavex.dswitch.rac.model.Guest;

import java.io.Serializable;
import java.util.Properties;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Embeddable;

import org.apache.commons.lang.ObjectUtils;

@Embeddable
public class GuestDomain implements Serializable {

    private static final long serialVersionUID = -3127914652076319958L;

    @Column(name = "given_name", length = 128)
    private String givenName;

    @Column(name = "surname", length = 128)
    private String surname;

    @Column(name = "telephone", length = 64)
    private String telephone;

    @Column(name = "email", length = 128)
    private String email;

    /**
     * Kept in one text column through PropertiesConverter rather than in a separate table.
     */
    @Column(name = "properties", columnDefinition = "text")
    @Convert(converter = PropertiesConverter.class)
    private Properties properties;

    /**
     * No-arg constructor for JPA, which creates the embeddable before it fills the fields.
     */
    protected GuestDomain() {
    }

    public GuestDomain(Guest guest) {
        // A null guest leaves every field null, and toRACGuest then still returns a Guest whose
        // fields are all null.
        if (guest != null) {
            this.givenName = guest.getGivenName();
            this.surname = guest.getSurname();
            this.telephone = guest.getTelephone();
            this.email = guest.getEmail();
            this.properties = guest.getProperties();
        }
    }

    public Guest toRACGuest() {
        Guest guest = new Guest(givenName, surname, telephone, email);
        guest.setProperties(properties);
        return guest;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same five fields that equals compares, so equal guests hash alike.
        result = prime * result + ((givenName == null) ? 0 : givenName.hashCode());
        result = prime * result + ((surname == null) ? 0 : surname.hashCode());
        result = prime * result + ((telephone == null) ? 0 : telephone.hashCode());
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        result = prime * result + ((properties == null) ? 0 : properties.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        GuestDomain other = (GuestDomain) obj;
        return ObjectUtils.equals(givenName, other.givenName) && ObjectUtils.equals(surname, other.surname)
               && ObjectUtils.equals(telephone, other.telephone) && ObjectUtils.equals(email, other.email)
               && ObjectUtils.equals(properties, other.properties);
    }

    @Override
    public String toString() {
        // Shows only the two names; telephone, e-mail and properties stay out of the text.
        return "GuestDomain [givenName=" + givenName + ", surname=" + surname + "]";
    }

}
