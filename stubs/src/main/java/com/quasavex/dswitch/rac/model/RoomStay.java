/* Stand-in for the DSwitch RAC library's RoomStay, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RoomStay implements Cloneable {

    private String roomTypeCode;
    private String roomTypeName;
    private String ratePlanCode;
    private String ratePlanName;
    private Integer roomCount;
    private DateSpan dateSpan;
    private GuestCount guestCount;
    private Properties properties;
    private List<RoomRate> roomRates;
    private CancelPolicy cancelPolicy;

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.roomTypeName = roomTypeName;
    }

    public String getRatePlanCode() {
        return ratePlanCode;
    }

    public void setRatePlanCode(String ratePlanCode) {
        this.ratePlanCode = ratePlanCode;
    }

    public String getRatePlanName() {
        return ratePlanName;
    }

    public void setRatePlanName(String ratePlanName) {
        this.ratePlanName = ratePlanName;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public DateSpan getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(DateSpan dateSpan) {
        this.dateSpan = dateSpan;
    }

    public GuestCount getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(GuestCount guestCount) {
        this.guestCount = guestCount;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public List<RoomRate> getRoomRates() {
        return roomRates;
    }

    public void setRoomRates(List<RoomRate> roomRates) {
        this.roomRates = roomRates;
    }

    public CancelPolicy getCancelPolicy() {
        return cancelPolicy;
    }

    public void setCancelPolicy(CancelPolicy cancelPolicy) {
        this.cancelPolicy = cancelPolicy;
    }

    public String getProperty(String key) {
        return properties == null ? null : properties.getProperty(key);
    }

    /** A copy that shares no list or properties with this room stay. */
    @Override
    public RoomStay clone() {
        try {
            RoomStay copy = (RoomStay) super.clone();
            if (properties != null) {
                copy.properties = (Properties) properties.clone();
            }
            if (roomRates != null) {
                copy.roomRates = new ArrayList<RoomRate>(roomRates);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
