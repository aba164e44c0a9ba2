/*
 * Holds one date's pricing record for a room type and rate plan. It carries per-occupancy rates,
 * extra adult and child amounts, currency, restrictions, room count, cancel policy, fees,
 * occupancy limits and meal plan code, all set through plain setters with no validation or
 * defaults. Two helpers index the occupancy rates, one by the full guest count and one by adult
 * count alone, and each returns a new map on every call. Equality and hashing cover all fifteen
 * fields, so a record must not be changed while it sits in a hash-based set or map key.
 */
package com.quasavex.nuke.common.adapter.storage3v2.model;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.springframework.util.CollectionUtils;

public class StorageDaily {
    private LocalDate              date;
    private String                 roomTypeCode;
    private String                 ratePlanCode;
    /**
     * Source list for both map helpers below; it may be null or empty, and both helpers then
     * return an empty map.
     */
    private List<OccupancyRate>    occupancyRates;
    private BigDecimal             extraChildAmount;
    private BigDecimal             extraAdultAmount;
    private String                 currencyCode;
    /**
     * Compared by its own equals and hashCode inside this class's equals and hashCode, so those
     * decide when two records with restrictions match.
     */
    private Restrictions           restrictions;
    private Integer                roomCount;
    private String                 cancelPolicyCode;
    private List<Fee>              fees;
    private Integer                maxOccupancy;
    private Integer                maxAdult;
    private Integer                maxChild;
    private String                 mealPlanCode;

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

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

    public List<OccupancyRate> getOccupancyRates() {
        return occupancyRates;
    }

    public void setOccupancyRates(List<OccupancyRate> occupancyRates) {
        this.occupancyRates = occupancyRates;
    }

    public BigDecimal getExtraChildAmount() {
        return extraChildAmount;
    }

    public void setExtraChildAmount(BigDecimal extraChildAmount) {
        this.extraChildAmount = extraChildAmount;
    }

    public BigDecimal getExtraAdultAmount() {
        return extraAdultAmount;
    }

    public void setExtraAdultAmount(BigDecimal extraAdultAmount) {
        this.extraAdultAmount = extraAdultAmount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public String getCancelPolicyCode() {
        return cancelPolicyCode;
    }

    public void setCancelPolicyCode(String cancelPolicyCode) {
        this.cancelPolicyCode = cancelPolicyCode;
    }

    public List<Fee> getFees() {
        return fees;
    }

    public void setFees(List<Fee> fees) {
        this.fees = fees;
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

    public String getMealPlanCode() {
        return mealPlanCode;
    }

    public void setMealPlanCode(String mealPlanCode) {
        this.mealPlanCode = mealPlanCode;
    }

    /**
     * Builds a map from each rate's guest count to the rate by walking the list in order. If two
     * rates have equal guest count keys, the later one replaces the earlier, so the map can hold
     * fewer entries than the list.
     */
    public Map<GuestCount, OccupancyRate> getOccupancyRatesAsMap() {
        // Handles both a null and an empty list, returning a new mutable map rather than null so
        // callers can iterate or add without a null check.
        if (CollectionUtils.isEmpty(occupancyRates)) {
            return Maps.newHashMap();
        }

        Map<GuestCount, OccupancyRate> occupancyRateMap = Maps.newHashMap();
        for (OccupancyRate occupancyRate : occupancyRates) {
            // HashMap accepts a null key, so a rate without a guest count is stored under null
            // rather than rejected.
            occupancyRateMap.put(occupancyRate.getGuestCount(), occupancyRate);
        }
        return occupancyRateMap;
    }

    /**
     * Combines every field with the usual multiply-by-31 scheme, with a null field adding 0.
     * Fields are taken in alphabetical order, not declaration order. Each field hashed here is
     * also compared in equals, which keeps equal records on equal hash codes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (cancelPolicyCode == null ? 0 : cancelPolicyCode.hashCode());
        result = prime * result + (currencyCode == null ? 0 : currencyCode.hashCode());
        result = prime * result + (date == null ? 0 : date.hashCode());
        result = prime * result + (extraAdultAmount == null ? 0 : extraAdultAmount.hashCode());
        result = prime * result + (extraChildAmount == null ? 0 : extraChildAmount.hashCode());
        result = prime * result + (fees == null ? 0 : fees.hashCode());
        result = prime * result + (maxAdult == null ? 0 : maxAdult.hashCode());
        result = prime * result + (maxChild == null ? 0 : maxChild.hashCode());
        result = prime * result + (maxOccupancy == null ? 0 : maxOccupancy.hashCode());
        result = prime * result + (mealPlanCode == null ? 0 : mealPlanCode.hashCode());
        result = prime * result + (occupancyRates == null ? 0 : occupancyRates.hashCode());
        result = prime * result + (ratePlanCode == null ? 0 : ratePlanCode.hashCode());
        result = prime * result + (restrictions == null ? 0 : restrictions.hashCode());
        result = prime * result + (roomCount == null ? 0 : roomCount.hashCode());
        result = prime * result + (roomTypeCode == null ? 0 : roomTypeCode.hashCode());
        return result;
    }

    /**
     * Compares all fifteen fields with null-safe checks, returning false at the first field that
     * differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals a plain
        // StorageDaily even when every field matches.
        if (getClass() != obj.getClass())
            return false;
        StorageDaily other = (StorageDaily) obj;
        if (cancelPolicyCode == null) {
            if (other.cancelPolicyCode != null)
                return false;
        } else if (!cancelPolicyCode.equals(other.cancelPolicyCode))
            return false;
        if (currencyCode == null) {
            if (other.currencyCode != null)
                return false;
        } else if (!currencyCode.equals(other.currencyCode))
            return false;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        // BigDecimal equals also compares scale, so amounts of 10.0 and 10.00 make two records
        // unequal even though the values are numerically the same.
        if (extraAdultAmount == null) {
            if (other.extraAdultAmount != null)
                return false;
        } else if (!extraAdultAmount.equals(other.extraAdultAmount))
            return false;
        if (extraChildAmount == null) {
            if (other.extraChildAmount != null)
                return false;
        } else if (!extraChildAmount.equals(other.extraChildAmount))
            return false;
        // List equality is positional, so two records holding the same fees in a different order
        // are unequal; the occupancy rate check below behaves the same way.
        if (fees == null) {
            if (other.fees != null)
                return false;
        } else if (!fees.equals(other.fees))
            return false;
        if (maxAdult == null) {
            if (other.maxAdult != null)
                return false;
        } else if (!maxAdult.equals(other.maxAdult))
            return false;
        if (maxChild == null) {
            if (other.maxChild != null)
                return false;
        } else if (!maxChild.equals(other.maxChild))
            return false;
        if (maxOccupancy == null) {
            if (other.maxOccupancy != null)
                return false;
        } else if (!maxOccupancy.equals(other.maxOccupancy))
            return false;
        if (mealPlanCode == null) {
            if (other.mealPlanCode != null)
                return false;
        } else if (!mealPlanCode.equals(other.mealPlanCode))
            return false;
        if (occupancyRates == null) {
            if (other.occupancyRates != null)
                return false;
        } else if (!occupancyRates.equals(other.occupancyRates))
            return false;
        if (ratePlanCode == null) {
            if (other.ratePlanCode != null)
                return false;
        } else if (!ratePlanCode.equals(other.ratePlanCode))
            return false;
        if (restrictions == null) {
            if (other.restrictions != null)
                return false;
        } else if (!restrictions.equals(other.restrictions))
            return false;
        if (roomCount == null) {
            if (other.roomCount != null)
                return false;
        } else if (!roomCount.equals(other.roomCount))
            return false;
        if (roomTypeCode == null) {
            if (other.roomTypeCode != null)
                return false;
        } else if (!roomTypeCode.equals(other.roomTypeCode))
            return false;
        return true;
    }

    /**
     * Lists fields in declaration order, with null fields printed as "null", and relies on each
     * nested type's own toString for the lists and restrictions.
     */
    @Override
    public String toString() {
        return "StorageDaily [date=" + date + ", roomTypeCode=" + roomTypeCode + ", ratePlanCode=" + ratePlanCode
                + ", occupancyRates=" + occupancyRates + ", extraChildAmount=" + extraChildAmount + ", extraAdultAmount="
                + extraAdultAmount + ", currencyCode=" + currencyCode + ", restrictions=" + restrictions
                + ", roomCount=" + roomCount + ", cancelPolicyCode=" + cancelPolicyCode + ", fees=" + fees
                + ", maxOccupancy=" + maxOccupancy + ", maxAdult=" + maxAdult + ", maxChild=" + maxChild
                + ", mealPlanCode=" + mealPlanCode + "]";
    }

    /**
     * Like the guest count map, but keyed only by adult count, so child counts are ignored. For
     * example, rates for 2 adults with 0 children and 2 adults with 1 child both map to key 2, and
     * the later one in the list is kept. The map then holds one entry where the list holds two.
     */
    public Map<Integer, OccupancyRate> getOccupancyRatesAsMapIgnoreChild() {
        if (CollectionUtils.isEmpty(occupancyRates)) {
            return Maps.newHashMap();
        }

        Map<Integer, OccupancyRate> occupancyRateMap = Maps.newHashMap();
        for (OccupancyRate occupancyRate : occupancyRates) {
            // Requires every rate to have a guest count, since the adult count is read from it
            // directly. A null adult count becomes a null key.
            occupancyRateMap.put(occupancyRate.getGuestCount().getAdultCount(), occupancyRate);
        }
        return occupancyRateMap;
    }
}
