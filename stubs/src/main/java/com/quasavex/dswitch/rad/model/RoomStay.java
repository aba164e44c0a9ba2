/* Stand-in for the DSwitch RAD library's RoomStay, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.model;

import java.util.Properties;

public class RoomStay {

    private String roomTypeCode;
    private String roomTypeName;
    private String ratePlanCode;
    private String ratePlanName;
    private Integer roomCount;
    private DateSpan dateSpan;
    private GuestCount guestCount;
    private Properties properties;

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

    public String getProperty(String key) {
        return properties == null ? null : properties.getProperty(key);
    }
}
