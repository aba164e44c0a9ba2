/* Stand-in for the DerbySoft DSwitch Storage API's RoomStayCandidateDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.avail;

public class RoomStayCandidateDTO {

    private Integer roomCount;
    private Integer adultCount;
    private Integer childCount;

    public RoomStayCandidateDTO() {
    }

    public RoomStayCandidateDTO(Integer roomCount, Integer adultCount, Integer childCount) {
        this.roomCount = roomCount;
        this.adultCount = adultCount;
        this.childCount = childCount;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public Integer getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(Integer adultCount) {
        this.adultCount = adultCount;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }
}
