/* Stand-in for the DerbySoft DSwitch Storage API's HotelAvailStatusChangeRequest, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRQ;

public class HotelAvailStatusChangeRequest extends AbstractRQ {

    private AvailStatusChangeRQ availStatusChangeRQ;

    public AvailStatusChangeRQ getAvailStatusChangeRQ() {
        return availStatusChangeRQ;
    }

    public void setAvailStatusChangeRQ(AvailStatusChangeRQ availStatusChangeRQ) {
        this.availStatusChangeRQ = availStatusChangeRQ;
    }
}
