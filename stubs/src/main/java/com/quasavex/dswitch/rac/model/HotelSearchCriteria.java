/* Stand-in for the DSwitch RAC library's HotelSearchCriteria, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

public class HotelSearchCriteria {

    private String uniqueHotelCode;

    public String getUniqueHotelCode() {
        return uniqueHotelCode;
    }

    public void setUniqueHotelCode(String uniqueHotelCode) {
        this.uniqueHotelCode = uniqueHotelCode;
    }
}
