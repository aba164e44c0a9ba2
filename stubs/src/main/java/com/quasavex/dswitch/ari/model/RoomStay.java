/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

/** Availability of one category for stays of {@link #getLengthOfStay()} nights arriving on each day of the date span. */
public class RoomStay implements Cloneable {

    private String roomTypeCode;
    private String ratePlanCode;
    private DateSpan dateSpan;
    private Integer lengthOfStay;
    private Integer roomCount;
    private Properties properties;
    private List<RoomRate> roomRates = new ArrayList<RoomRate>();

    public void setCategory(String roomTypeCode, String ratePlanCode) {
        this.roomTypeCode = roomTypeCode;
        this.ratePlanCode = ratePlanCode;
    }

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }

    public String getRatePlanCode() {
        return ratePlanCode;
    }

    public void setRatePlanCode(String ratePlanCode) {
        this.ratePlanCode = ratePlanCode;
    }

    public DateSpan getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(DateSpan dateSpan) {
        this.dateSpan = dateSpan;
    }

    public Integer getLengthOfStay() {
        return lengthOfStay;
    }

    public void setLengthOfStay(Integer lengthOfStay) {
        this.lengthOfStay = lengthOfStay;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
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

    /** Category and everything the stay says about each day of its span (all but the span). */
    List<Object> mergeKey() {
        return Arrays.<Object>asList(roomTypeCode, ratePlanCode, lengthOfStay, roomCount, properties,
                roomRates == null ? null : new HashSet<RoomRate>(roomRates));
    }

    RoomStay copy() {
        try {
            return (RoomStay) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "RoomStay[" + roomTypeCode + "/" + ratePlanCode + " " + dateSpan + " los " + lengthOfStay + " count "
                + roomCount + " " + roomRates + "]";
    }
}
