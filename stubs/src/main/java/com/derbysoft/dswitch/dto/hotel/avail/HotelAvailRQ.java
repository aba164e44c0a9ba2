/* Stand-in for the DerbySoft DSwitch Storage API's HotelAvailRQ, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.avail;

public class HotelAvailRQ {

    private HotelAvailCriteriaDTO availCriteria;

    public HotelAvailCriteriaDTO getAvailCriteria() {
        return availCriteria;
    }

    public void setAvailCriteria(HotelAvailCriteriaDTO availCriteria) {
        this.availCriteria = availCriteria;
    }
}
