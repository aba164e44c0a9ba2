/* Stand-in for the DerbySoft DSwitch Storage API's HotelAvailRequest, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailRQ;

public class HotelAvailRequest extends AbstractRQ {

    private HotelAvailRQ hotelAvailRQ;

    public HotelAvailRQ getHotelAvailRQ() {
        return hotelAvailRQ;
    }

    public void setHotelAvailRQ(HotelAvailRQ hotelAvailRQ) {
        this.hotelAvailRQ = hotelAvailRQ;
    }
}
