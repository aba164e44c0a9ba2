/* Stand-in for the DerbySoft DSwitch Storage API's DailyRateChangeRS, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import java.util.List;

public class DailyRateChangeRS {

    private List<DailyRateChangeDTO> dailyRateChangesList;
    private String timestamp;

    public List<DailyRateChangeDTO> getDailyRateChangesList() {
        return dailyRateChangesList;
    }

    public void setDailyRateChangesList(List<DailyRateChangeDTO> dailyRateChangesList) {
        this.dailyRateChangesList = dailyRateChangesList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
