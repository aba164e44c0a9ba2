/* Stand-in for the DerbySoft DSwitch Storage API's HotelAvailCriteriaDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.avail;

import com.derbysoft.dswitch.dto.hotel.common.StayDateRangeDTO;
import java.util.List;

public class HotelAvailCriteriaDTO {

    private List<String> hotelCodesList;
    private StayDateRangeDTO stayDateRange;
    private RoomStayCandidateDTO roomStayCandidate;

    public List<String> getHotelCodesList() {
        return hotelCodesList;
    }

    public void setHotelCodesList(List<String> hotelCodesList) {
        this.hotelCodesList = hotelCodesList;
    }

    public StayDateRangeDTO getStayDateRange() {
        return stayDateRange;
    }

    public void setStayDateRange(StayDateRangeDTO stayDateRange) {
        this.stayDateRange = stayDateRange;
    }

    public RoomStayCandidateDTO getRoomStayCandidate() {
        return roomStayCandidate;
    }

    public void setRoomStayCandidate(RoomStayCandidateDTO roomStayCandidate) {
        this.roomStayCandidate = roomStayCandidate;
    }
}
