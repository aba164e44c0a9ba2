/* Stand-in for the DerbySoft DSwitch Storage API's AvailStatusChangeRS, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import java.util.List;

public class AvailStatusChangeRS {

    private List<AvailStatusDTO> availStatusesList;
    private String timestamp;

    public List<AvailStatusDTO> getAvailStatusesList() {
        return availStatusesList;
    }

    public void setAvailStatusesList(List<AvailStatusDTO> availStatusesList) {
        this.availStatusesList = availStatusesList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
