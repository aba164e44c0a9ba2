/* Stand-in for the DSwitch RAC library's Reservation, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Reservation implements Cloneable {

    private String reservationId;
    private String channelReservationId;
    private String languageCode;
    private List<String> comments;
    private List<String> additionalRequests;
    private Guest customer;
    private List<Guest> guests;
    private Guarantee guarantee;
    private Hotel hotel;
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

    /** A copy with its own hotel (and room stay list), lists and properties. */
    @Override
    public Reservation clone() {
        try {
            Reservation copy = (Reservation) super.clone();
            if (comments != null) {
                copy.comments = new ArrayList<String>(comments);
            }
            if (additionalRequests != null) {
                copy.additionalRequests = new ArrayList<String>(additionalRequests);
            }
            if (guests != null) {
                copy.guests = new ArrayList<Guest>(guests);
            }
            if (properties != null) {
                copy.properties = (Properties) properties.clone();
            }
            if (hotel != null) {
                Hotel hotelCopy = new Hotel();
                hotelCopy.setCode(hotel.getCode());
                hotelCopy.setName(hotel.getName());
                hotelCopy.setDescription(hotel.getDescription());
                if (hotel.getRoomStays() != null) {
                    List<RoomStay> roomStays = new ArrayList<RoomStay>();
                    for (RoomStay roomStay : hotel.getRoomStays()) {
                        roomStays.add(roomStay == null ? null : roomStay.clone());
                    }
                    hotelCopy.setRoomStays(roomStays);
                }
                copy.hotel = hotelCopy;
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
