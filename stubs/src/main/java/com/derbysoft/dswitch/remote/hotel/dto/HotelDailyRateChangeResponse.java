/* Stand-in for the DerbySoft DSwitch Storage API's HotelDailyRateChangeResponse, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;

public class HotelDailyRateChangeResponse extends AbstractRS {

    private DailyRateChangeRS dailyRateChangeRS;

    public DailyRateChangeRS getDailyRateChangeRS() {
        return dailyRateChangeRS;
    }

    public void setDailyRateChangeRS(DailyRateChangeRS dailyRateChangeRS) {
        this.dailyRateChangeRS = dailyRateChangeRS;
    }
}
