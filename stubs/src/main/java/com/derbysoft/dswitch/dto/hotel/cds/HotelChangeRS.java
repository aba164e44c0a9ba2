/* Stand-in for the DerbySoft DSwitch Storage API's HotelChangeRS, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import java.util.List;

public class HotelChangeRS {

    private List<HotelChangeDTO> hotelChangesList;

    public List<HotelChangeDTO> getHotelChangesList() {
        return hotelChangesList;
    }

    public void setHotelChangesList(List<HotelChangeDTO> hotelChangesList) {
        this.hotelChangesList = hotelChangesList;
    }
}
