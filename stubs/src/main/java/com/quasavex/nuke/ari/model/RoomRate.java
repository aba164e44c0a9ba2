/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rate of the nights (1-based indexes within the stay) in {@link #getDays()}. */
public class RoomRate {

    private OccupancyRate occupancyRate;
    private List<Integer> days = new ArrayList<Integer>();

    public RoomRate() {
    }

    public RoomRate(OccupancyRate occupancyRate, Integer... days) {
        this.occupancyRate = occupancyRate;
        this.days = new ArrayList<Integer>(Arrays.asList(days));
    }

    public OccupancyRate getOccupancyRate() {
        return occupancyRate;
    }

    public void setOccupancyRate(OccupancyRate occupancyRate) {
        this.occupancyRate = occupancyRate;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(List<Integer> days) {
        this.days = days;
    }

    private Set<Integer> daySet() {
        return days == null ? new HashSet<Integer>() : new HashSet<Integer>(days);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoomRate)) {
            return false;
        }
        RoomRate other = (RoomRate) o;
        return (occupancyRate == null ? other.occupancyRate == null : occupancyRate.equals(other.occupancyRate))
                && daySet().equals(other.daySet());
    }

    @Override
    public int hashCode() {
        return daySet().hashCode() * 31 + (occupancyRate == null ? 0 : occupancyRate.hashCode());
    }

    @Override
    public String toString() {
        return "RoomRate" + days + occupancyRate;
    }
}
