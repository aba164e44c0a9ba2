/* Stand-in for the DerbySoft DSwitch Storage API's HotelChangeRequest, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeRQ;

public class HotelChangeRequest extends AbstractRQ {

    private HotelChangeRQ hotelChangeRQ;

    public HotelChangeRQ getHotelChangeRQ() {
        return hotelChangeRQ;
    }

    public void setHotelChangeRQ(HotelChangeRQ hotelChangeRQ) {
        this.hotelChangeRQ = hotelChangeRQ;
    }

    public HotelChangeRequest() {
    }

    public HotelChangeRequest(RequestHeader header, HotelChangeRQ hotelChangeRQ) {
        setHeader(header);
        this.hotelChangeRQ = hotelChangeRQ;
    }
}
