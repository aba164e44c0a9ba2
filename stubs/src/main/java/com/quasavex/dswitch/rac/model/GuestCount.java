/* Stand-in for the DSwitch RAC library's GuestCount, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.Objects;

public class GuestCount {

    private Integer adultCount;
    private Integer childCount;

    public GuestCount() {
    }

    public GuestCount(Integer adultCount, Integer childCount) {
        this.adultCount = adultCount;
        this.childCount = childCount;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GuestCount other = (GuestCount) o;
        return Objects.equals(adultCount, other.adultCount)
                && Objects.equals(childCount, other.childCount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adultCount, childCount);
    }

    @Override
    public String toString() {
        return "GuestCount{adultCount=" + adultCount + ", childCount=" + childCount + "}";
    }
}
