/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DailyUpdate {

    private String hotelCode;
    private List<SingleDailyUpdate> singleDailyUpdates = new ArrayList<SingleDailyUpdate>();

    public DailyUpdate(String hotelCode, List<SingleDailyUpdate> singleDailyUpdates) {
        this.hotelCode = hotelCode;
        this.singleDailyUpdates = singleDailyUpdates;
    }

    public DailyUpdate(String hotelCode, SingleDailyUpdate... singleDailyUpdates) {
        this(hotelCode, new ArrayList<SingleDailyUpdate>(Arrays.asList(singleDailyUpdates)));
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public List<SingleDailyUpdate> getSingleDailyUpdates() {
        return singleDailyUpdates;
    }

    public void setSingleDailyUpdates(List<SingleDailyUpdate> singleDailyUpdates) {
        this.singleDailyUpdates = singleDailyUpdates;
    }
}
