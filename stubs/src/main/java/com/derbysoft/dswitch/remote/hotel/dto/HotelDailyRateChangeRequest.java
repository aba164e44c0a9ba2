/* Stand-in for the DerbySoft DSwitch Storage API's HotelDailyRateChangeRequest, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.dto;

import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRQ;

public class HotelDailyRateChangeRequest extends AbstractRQ {

    private DailyRateChangeRQ dailyRateChangeRQ;

    public DailyRateChangeRQ getDailyRateChangeRQ() {
        return dailyRateChangeRQ;
    }

    public void setDailyRateChangeRQ(DailyRateChangeRQ dailyRateChangeRQ) {
        this.dailyRateChangeRQ = dailyRateChangeRQ;
    }
}
