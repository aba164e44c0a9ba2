/* Stand-in for the DerbySoft DSwitch Storage API's HotelChangeCriterionDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;

public class HotelChangeCriterionDTO {

    private String hotelCode;
    private DateRangeDTO dateRange;
    private String availStatusTimestamp;
    private String rateTimestamp;
    private String inventoryTimestamp;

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

    public String getAvailStatusTimestamp() {
        return availStatusTimestamp;
    }

    public void setAvailStatusTimestamp(String availStatusTimestamp) {
        this.availStatusTimestamp = availStatusTimestamp;
    }

    public String getRateTimestamp() {
        return rateTimestamp;
    }

    public void setRateTimestamp(String rateTimestamp) {
        this.rateTimestamp = rateTimestamp;
    }

    public String getInventoryTimestamp() {
        return inventoryTimestamp;
    }

    public void setInventoryTimestamp(String inventoryTimestamp) {
        this.inventoryTimestamp = inventoryTimestamp;
    }
}
