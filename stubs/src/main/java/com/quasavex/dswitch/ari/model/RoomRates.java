/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class RoomRates {

    private RoomRates() {
    }

    /** Joins the room rates that carry the same occupancy rate into one holding all their days. */
    public static List<RoomRate> merge(List<RoomRate> roomRates) {
        Map<OccupancyRate, TreeSet<Integer>> daysByRate = new LinkedHashMap<OccupancyRate, TreeSet<Integer>>();
        for (RoomRate roomRate : roomRates) {
            TreeSet<Integer> days = daysByRate.get(roomRate.getOccupancyRate());
            if (days == null) {
                days = new TreeSet<Integer>();
                daysByRate.put(roomRate.getOccupancyRate(), days);
            }
            if (roomRate.getDays() != null) {
                days.addAll(roomRate.getDays());
            }
        }
        List<RoomRate> merged = new ArrayList<RoomRate>();
        for (Map.Entry<OccupancyRate, TreeSet<Integer>> entry : daysByRate.entrySet()) {
            merged.add(new RoomRate(entry.getKey(), new ArrayList<Integer>(entry.getValue())));
        }
        return merged;
    }
}
