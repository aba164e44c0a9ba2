/* Stand-in for the DerbySoft DSwitch Storage API's HotelAvailResponse, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailRS;

public class HotelAvailResponse extends AbstractRS {

    private HotelAvailRS hotelAvailRS;

    public HotelAvailRS getHotelAvailRS() {
        return hotelAvailRS;
    }

    public void setHotelAvailRS(HotelAvailRS hotelAvailRS) {
        this.hotelAvailRS = hotelAvailRS;
    }
}
