/*
 * Pair of adult and child counts with no setters, used as a map key to match occupancy rates in
 * DailyRateChangeCompareHelper. equals and hashCode cover both counts and treat null safely, so
 * two null counts match.
 */
package com.quasavex.nuke.common.adapter.storage3v2.model;

public class GuestCount {

    private Integer adultCount;

    private Integer childCount;

    public GuestCount(Integer adultCount, Integer childCount) {
        this.adultCount = adultCount;
        this.childCount = childCount;
    }

    public Integer getAdultCount() {
        return adultCount;
    }

    public Integer getChildCount() {
        return childCount;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((adultCount == null) ? 0 : adultCount.hashCode());
        result = prime * result + ((childCount == null) ? 0 : childCount.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        GuestCount other = (GuestCount) obj;
        return (adultCount == null ? other.adultCount == null : adultCount.equals(other.adultCount))
                && (childCount == null ? other.childCount == null : childCount.equals(other.childCount));
    }

    @Override
    public String toString() {
        // Example: 2 adults and 1 child print as "2A1C"; null counts print as "nullAnullC".
        return adultCount + "A" + childCount + "C";
    }
}
