/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** Inventory, rate, FPLOS and restrictions of one category on each day of the date span. */
public class SingleDailyUpdate extends CategoryUpdate {

    private Integer roomCount;
    private OccupancyRate occupancyRate;
    private String fplos;
    private Properties restrictions;

    public Integer getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public OccupancyRate getOccupancyRate() {
        return occupancyRate;
    }

    public void setOccupancyRate(OccupancyRate occupancyRate) {
        this.occupancyRate = occupancyRate;
    }

    public String getFplos() {
        return fplos;
    }

    public void setFplos(String fplos) {
        this.fplos = fplos;
    }

    public Properties getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Properties restrictions) {
        this.restrictions = restrictions;
    }

    @Override
    protected List<Object> content() {
        return Arrays.<Object>asList(roomCount, occupancyRate, fplos, restrictions);
    }

    @Override
    public SingleDailyUpdate clone() {
        return (SingleDailyUpdate) super.clone();
    }
}
