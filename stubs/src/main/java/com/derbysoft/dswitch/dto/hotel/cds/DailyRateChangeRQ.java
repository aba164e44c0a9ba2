/* Stand-in for the DerbySoft DSwitch Storage API's DailyRateChangeRQ, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import java.util.List;

public class DailyRateChangeRQ {

    private String hotelCode;
    private DateRangeDTO dateRange;
    private List<String> roomTypesList;
    private List<String> ratePlansList;
    private String timestamp;
    private Type type;

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public DateRangeDTO getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRangeDTO dateRange) {
        this.dateRange = dateRange;
    }

    public List<String> getRoomTypesList() {
        return roomTypesList;
    }

    public void setRoomTypesList(List<String> roomTypesList) {
        this.roomTypesList = roomTypesList;
    }

    public List<String> getRatePlansList() {
        return ratePlansList;
    }

    public void setRatePlansList(List<String> ratePlansList) {
        this.ratePlansList = ratePlansList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
