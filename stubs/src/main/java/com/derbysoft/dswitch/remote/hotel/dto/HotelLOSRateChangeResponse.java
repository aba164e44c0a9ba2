/* Stand-in for the DerbySoft DSwitch Storage API's HotelLOSRateChangeResponse, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.LOSRateChangeRS;

public class HotelLOSRateChangeResponse extends AbstractRS {

    private LOSRateChangeRS losRateChangeRS;

    public LOSRateChangeRS getLosRateChangeRS() {
        return losRateChangeRS;
    }

    public void setLosRateChangeRS(LOSRateChangeRS losRateChangeRS) {
        this.losRateChangeRS = losRateChangeRS;
    }
}
