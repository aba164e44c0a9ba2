/* Stand-in for the DerbySoft DSwitch Storage API's HotelChangeResponse, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRS;

public class HotelChangeResponse extends AbstractRS {

    private HotelChangeRS hotelChangeRS;

    public HotelChangeRS getHotelChangeRS() {
        return hotelChangeRS;
    }

    public void setHotelChangeRS(HotelChangeRS hotelChangeRS) {
        this.hotelChangeRS = hotelChangeRS;
    }
}
