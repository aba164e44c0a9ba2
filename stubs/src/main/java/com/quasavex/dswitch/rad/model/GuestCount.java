/* Stand-in for the DSwitch RAD library's GuestCount, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.model;

public class GuestCount {

    private Integer adultCount;
    private Integer childCount;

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
    public String toString() {
        return "GuestCount{adultCount=" + adultCount + ", childCount=" + childCount + "}";
    }
}
