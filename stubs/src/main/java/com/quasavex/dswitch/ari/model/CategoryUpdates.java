/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CategoryUpdates {

    private CategoryUpdates() {
    }

    /**
     * Joins the room stays of one category with the same content whose date spans overlap or touch into one
     * stay over the joined span. The input is left unchanged.
     */
    public static List<RoomStay> merge(List<RoomStay> roomStays) {
        Map<List<Object>, List<RoomStay>> groups = new LinkedHashMap<List<Object>, List<RoomStay>>();
        for (RoomStay roomStay : roomStays) {
            List<RoomStay> group = groups.get(roomStay.mergeKey());
            if (group == null) {
                group = new ArrayList<RoomStay>();
                groups.put(roomStay.mergeKey(), group);
            }
            group.add(roomStay);
        }
        List<RoomStay> merged = new ArrayList<RoomStay>();
        for (List<RoomStay> group : groups.values()) {
            Collections.sort(group, new Comparator<RoomStay>() {
                @Override
                public int compare(RoomStay a, RoomStay b) {
                    return a.getDateSpan().getStart().compareTo(b.getDateSpan().getStart());
                }
            });
            RoomStay current = null;
            for (RoomStay roomStay : group) {
                DateSpan span = roomStay.getDateSpan();
                if (current != null && !span.getStart().isAfter(current.getDateSpan().getEnd().plusDays(1))) {
                    if (span.getEnd().isAfter(current.getDateSpan().getEnd())) {
                        current.setDateSpan(new DateSpan(current.getDateSpan().getStart(), span.getEnd()));
                    }
                    continue;
                }
                current = roomStay.copy();
                current.setDateSpan(new DateSpan(span.getStart(), span.getEnd()));
                merged.add(current);
            }
        }
        return merged;
    }
}
