/* Stand-in for the DSwitch RAC library's Availability, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.List;

public class Availability {

    private List<Hotel> hotels;

    public List<Hotel> getHotels() {
        return hotels;
    }

    public void setHotels(List<Hotel> hotels) {
        this.hotels = hotels;
    }
}
