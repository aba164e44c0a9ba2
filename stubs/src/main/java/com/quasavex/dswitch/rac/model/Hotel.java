/* Stand-in for the DSwitch RAC library's Hotel, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.List;

public class Hotel {

    private String code;
    private String name;
    private String description;
    private List<RoomStay> roomStays;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<RoomStay> getRoomStays() {
        return roomStays;
    }

    public void setRoomStays(List<RoomStay> roomStays) {
        this.roomStays = roomStays;
    }
}
