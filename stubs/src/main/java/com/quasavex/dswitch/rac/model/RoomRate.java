/* Stand-in for the DSwitch RAC library's RoomRate, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

public class RoomRate {

    private DateSpan dateSpan;
    private Rate rate;

    public DateSpan getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(DateSpan dateSpan) {
        this.dateSpan = dateSpan;
    }

    public Rate getRate() {
        return rate;
    }

    public void setRate(Rate rate) {
        this.rate = rate;
    }
}
