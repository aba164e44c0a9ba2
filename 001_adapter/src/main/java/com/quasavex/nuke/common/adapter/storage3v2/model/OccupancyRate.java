/*
 * Price for one combination of adult and child counts, before and after tax. DailyRatePattern
 * writes and reads its four fields in its own text form, and DailyRateChangeCompareHelper matches
 * rates by getGuestCount. equals and hashCode cover all four fields and treat null safely.
 */
package com.quasavex.nuke.common.adapter.storage3v2.model;

import java.math.BigDecimal;

public class OccupancyRate {

    private Integer adultCount;

    private Integer childCount;

    private BigDecimal amountBeforeTax;

    private BigDecimal amountAfterTax;

    public OccupancyRate() {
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

    public BigDecimal getAmountBeforeTax() {
        return amountBeforeTax;
    }

    public void setAmountBeforeTax(BigDecimal amountBeforeTax) {
        this.amountBeforeTax = amountBeforeTax;
    }

    public BigDecimal getAmountAfterTax() {
        return amountAfterTax;
    }

    public void setAmountAfterTax(BigDecimal amountAfterTax) {
        this.amountAfterTax = amountAfterTax;
    }

    /**
     * Builds a new key on each call. Two rates with the same counts give equal keys, so a map
     * built from them keeps only one of the two.
     */
    public GuestCount getGuestCount() {
        return new GuestCount(adultCount, childCount);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((adultCount == null) ? 0 : adultCount.hashCode());
        result = prime * result + ((childCount == null) ? 0 : childCount.hashCode());
        result = prime * result + ((amountBeforeTax == null) ? 0 : amountBeforeTax.hashCode());
        result = prime * result + ((amountAfterTax == null) ? 0 : amountAfterTax.hashCode());
        return result;
    }

    /**
     * The amounts use BigDecimal.equals, so 100 and 100.00 differ. In the compare helper, such a
     * difference counts as a rate change.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        OccupancyRate other = (OccupancyRate) obj;
        return eq(adultCount, other.adultCount) && eq(childCount, other.childCount)
                && eq(amountBeforeTax, other.amountBeforeTax) && eq(amountAfterTax, other.amountAfterTax);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * For debugging only; this is not the stored form, which DailyRatePattern writes itself.
     */
    @Override
    public String toString() {
        return "OccupancyRate [adultCount=" + adultCount + ", childCount=" + childCount + ", amountBeforeTax="
                + amountBeforeTax + ", amountAfterTax=" + amountAfterTax + "]";
    }
}
