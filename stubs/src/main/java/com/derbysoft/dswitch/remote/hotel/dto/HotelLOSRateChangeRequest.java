/* Stand-in for the DerbySoft DSwitch Storage API's HotelLOSRateChangeRequest, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.LOSRateChangeRQ;

public class HotelLOSRateChangeRequest extends AbstractRQ {

    private LOSRateChangeRQ losRateChangeRQ;

    public LOSRateChangeRQ getLosRateChangeRQ() {
        return losRateChangeRQ;
    }

    public void setLosRateChangeRQ(LOSRateChangeRQ losRateChangeRQ) {
        this.losRateChangeRQ = losRateChangeRQ;
    }
}
