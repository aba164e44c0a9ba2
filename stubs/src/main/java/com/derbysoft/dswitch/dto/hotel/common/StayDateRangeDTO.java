/* Stand-in for the DerbySoft DSwitch Storage API's StayDateRangeDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.common;

public class StayDateRangeDTO {

    private String checkIn;
    private String checkOut;

    public StayDateRangeDTO() {
    }

    public StayDateRangeDTO(String checkIn, String checkOut) {
        this.checkIn = checkIn;
        this.checkOut = checkOut;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }
}
