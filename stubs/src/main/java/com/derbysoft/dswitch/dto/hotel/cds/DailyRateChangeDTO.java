/* Stand-in for the DerbySoft DSwitch Storage API's DailyRateChangeDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import com.derbysoft.dswitch.dto.hotel.common.ChargeItemDTO;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import java.util.List;

public class DailyRateChangeDTO {

    private String roomTypeCode;
    private String ratePlanCode;
    private DateRangeDTO dateRange;
    private String currency;
    private BaseByGuestAmtsDTO baseByGuestAmts;
    private List<OccupancyRateDTO> occupancyRatesList;
    private List<ChargeItemDTO> taxesList;
    private List<ChargeItemDTO> serviceChargesList;
    private String cancelPolicy;
    private String mealPlan;
    private Integer maxOccupancy;
    private Integer maxAdult;
    private Integer maxChild;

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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BaseByGuestAmtsDTO getBaseByGuestAmts() {
        return baseByGuestAmts;
    }

    public void setBaseByGuestAmts(BaseByGuestAmtsDTO baseByGuestAmts) {
        this.baseByGuestAmts = baseByGuestAmts;
    }

    public List<OccupancyRateDTO> getOccupancyRatesList() {
        return occupancyRatesList;
    }

    public void setOccupancyRatesList(List<OccupancyRateDTO> occupancyRatesList) {
        this.occupancyRatesList = occupancyRatesList;
    }

    public List<ChargeItemDTO> getTaxesList() {
        return taxesList;
    }

    public void setTaxesList(List<ChargeItemDTO> taxesList) {
        this.taxesList = taxesList;
    }

    public List<ChargeItemDTO> getServiceChargesList() {
        return serviceChargesList;
    }

    public void setServiceChargesList(List<ChargeItemDTO> serviceChargesList) {
        this.serviceChargesList = serviceChargesList;
    }

    public String getCancelPolicy() {
        return cancelPolicy;
    }

    public void setCancelPolicy(String cancelPolicy) {
        this.cancelPolicy = cancelPolicy;
    }

    public String getMealPlan() {
        return mealPlan;
    }

    public void setMealPlan(String mealPlan) {
        this.mealPlan = mealPlan;
    }

    public Integer getMaxOccupancy() {
        return maxOccupancy;
    }

    public void setMaxOccupancy(Integer maxOccupancy) {
        this.maxOccupancy = maxOccupancy;
    }

    public Integer getMaxAdult() {
        return maxAdult;
    }

    public void setMaxAdult(Integer maxAdult) {
        this.maxAdult = maxAdult;
    }

    public Integer getMaxChild() {
        return maxChild;
    }

    public void setMaxChild(Integer maxChild) {
        this.maxChild = maxChild;
    }
}
