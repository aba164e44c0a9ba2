/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvailabilityUpdate {

    private String hotelCode;
    private List<RoomStay> roomStays = new ArrayList<RoomStay>();

    public AvailabilityUpdate() {
    }

    public AvailabilityUpdate(String hotelCode, List<RoomStay> roomStays) {
        this.hotelCode = hotelCode;
        this.roomStays = roomStays;
    }

    public AvailabilityUpdate(String hotelCode, RoomStay... roomStays) {
        this(hotelCode, new ArrayList<RoomStay>(Arrays.asList(roomStays)));
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public List<RoomStay> getRoomStays() {
        return roomStays;
    }

    public void setRoomStays(List<RoomStay> roomStays) {
        this.roomStays = roomStays;
    }
}
