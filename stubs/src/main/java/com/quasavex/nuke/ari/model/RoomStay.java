/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

/** Availability of one category for stays of {@link #getLengthOfStay()} nights arriving on each day of the date span. */
public class RoomStay extends CategoryUpdate {

    private Integer lengthOfStay;
    private Integer roomCount;
    private Properties properties;
    private List<RoomRate> roomRates = new ArrayList<RoomRate>();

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

    @Override
    protected List<Object> content() {
        return Arrays.<Object>asList(lengthOfStay, roomCount, properties,
                roomRates == null ? null : new HashSet<RoomRate>(roomRates));
    }

    @Override
    public RoomStay clone() {
        return (RoomStay) super.clone();
    }

    @Override
    public String toString() {
        return "RoomStay[" + getRoomTypeCode() + "/" + getRatePlanCode() + " " + getDateSpan() + " los " + lengthOfStay
                + " count " + roomCount + " " + roomRates + "]";
    }
}
