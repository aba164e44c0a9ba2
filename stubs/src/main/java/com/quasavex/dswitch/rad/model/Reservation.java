/* Stand-in for the DSwitch RAD library's Reservation, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.model;

import java.util.List;
import java.util.Properties;

public class Reservation {

    private String reservationId;
    private String channelReservationId;
    private String status;
    private String languageCode;
    private List<String> comments;
    private List<String> additionalRequests;
    private Guest customer;
    private List<Guest> guests;
    private Guarantee guarantee;
    private Hotel hotel;
    private Rate total;
    private Properties properties;

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getChannelReservationId() {
        return channelReservationId;
    }

    public void setChannelReservationId(String channelReservationId) {
        this.channelReservationId = channelReservationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public List<String> getAdditionalRequests() {
        return additionalRequests;
    }

    public void setAdditionalRequests(List<String> additionalRequests) {
        this.additionalRequests = additionalRequests;
    }

    public Guest getCustomer() {
        return customer;
    }

    public void setCustomer(Guest customer) {
        this.customer = customer;
    }

    public List<Guest> getGuests() {
        return guests;
    }

    public void setGuests(List<Guest> guests) {
        this.guests = guests;
    }

    public Guarantee getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(Guarantee guarantee) {
        this.guarantee = guarantee;
    }

    public Hotel getHotel() {
        return hotel;
    }

    public void setHotel(Hotel hotel) {
        this.hotel = hotel;
    }

    public Rate getTotal() {
        return total;
    }

    public void setTotal(Rate total) {
        this.total = total;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setProperty(String key, String value) {
        if (properties == null) {
            properties = new Properties();
        }
        properties.setProperty(key, value);
    }
}
