/* Stand-in for the DerbySoft DSwitch Storage API's HotelAvailStatusChangeResponse, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;

public class HotelAvailStatusChangeResponse extends AbstractRS {

    private AvailStatusChangeRS availStatusChangeRS;

    public AvailStatusChangeRS getAvailStatusChangeRS() {
        return availStatusChangeRS;
    }

    public void setAvailStatusChangeRS(AvailStatusChangeRS availStatusChangeRS) {
        this.availStatusChangeRS = availStatusChangeRS;
    }
}
