/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

public class ARIChange {

    private String hotelCode;
    private DateSpan dateSpan;

    public ARIChange(String hotelCode, DateSpan dateSpan) {
        this.hotelCode = hotelCode;
        this.dateSpan = dateSpan;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public DateSpan getDateSpan() {
        return dateSpan;
    }

    @Override
    public String toString() {
        return "ARIChange[" + hotelCode + " " + dateSpan + "]";
    }
}
