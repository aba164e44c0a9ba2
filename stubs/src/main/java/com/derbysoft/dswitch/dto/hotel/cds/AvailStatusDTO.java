/* Stand-in for the DerbySoft DSwitch Storage API's AvailStatusDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;

public class AvailStatusDTO {

    private String roomTypeCode;
    private String ratePlanCode;
    private DateRangeDTO dateRange;
    private Integer bookingLimit;
    private Integer minLOS;
    private Integer maxLOS;
    private Integer minLosArrival;
    private Integer maxLosArrival;
    private Integer minAdvanceDay;
    private Integer maxAdvanceDay;
    private RestrictionStatus masterRestriction;
    private RestrictionStatus arrivalRestriction;
    private RestrictionStatus departureRestriction;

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

    public DateRangeDTO getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRangeDTO dateRange) {
        this.dateRange = dateRange;
    }

    public Integer getBookingLimit() {
        return bookingLimit;
    }

    public void setBookingLimit(Integer bookingLimit) {
        this.bookingLimit = bookingLimit;
    }

    public Integer getMinLOS() {
        return minLOS;
    }

    public void setMinLOS(Integer minLOS) {
        this.minLOS = minLOS;
    }

    public Integer getMaxLOS() {
        return maxLOS;
    }

    public void setMaxLOS(Integer maxLOS) {
        this.maxLOS = maxLOS;
    }

    public Integer getMinLosArrival() {
        return minLosArrival;
    }

    public void setMinLosArrival(Integer minLosArrival) {
        this.minLosArrival = minLosArrival;
    }

    public Integer getMaxLosArrival() {
        return maxLosArrival;
    }

    public void setMaxLosArrival(Integer maxLosArrival) {
        this.maxLosArrival = maxLosArrival;
    }

    public Integer getMinAdvanceDay() {
        return minAdvanceDay;
    }

    public void setMinAdvanceDay(Integer minAdvanceDay) {
        this.minAdvanceDay = minAdvanceDay;
    }

    public Integer getMaxAdvanceDay() {
        return maxAdvanceDay;
    }

    public void setMaxAdvanceDay(Integer maxAdvanceDay) {
        this.maxAdvanceDay = maxAdvanceDay;
    }

    public RestrictionStatus getMasterRestriction() {
        return masterRestriction;
    }

    public void setMasterRestriction(RestrictionStatus masterRestriction) {
        this.masterRestriction = masterRestriction;
    }

    public RestrictionStatus getArrivalRestriction() {
        return arrivalRestriction;
    }

    public void setArrivalRestriction(RestrictionStatus arrivalRestriction) {
        this.arrivalRestriction = arrivalRestriction;
    }

    public RestrictionStatus getDepartureRestriction() {
        return departureRestriction;
    }

    public void setDepartureRestriction(RestrictionStatus departureRestriction) {
        this.departureRestriction = departureRestriction;
    }
}
