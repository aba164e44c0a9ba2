/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

public class ARIChange {

    private String hotelCode;
    private DateSpan dateSpan;

    public ARIChange() {
    }

    public ARIChange(String hotelCode, DateSpan dateSpan) {
        this.hotelCode = hotelCode;
        this.dateSpan = dateSpan;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public DateSpan getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(DateSpan dateSpan) {
        this.dateSpan = dateSpan;
    }

    @Override
    public String toString() {
        return "ARIChange[" + hotelCode + " " + dateSpan + "]";
    }
}
