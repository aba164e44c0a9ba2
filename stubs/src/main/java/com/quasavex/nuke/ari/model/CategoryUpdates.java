/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CategoryUpdates {

    private CategoryUpdates() {
    }

    /**
     * Joins the updates of one category with the same content whose date spans overlap or touch into one
     * update over the joined span. The input is left unchanged.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CategoryUpdate> List<T> merge(List<T> updates) {
        Map<List<Object>, List<T>> groups = new LinkedHashMap<List<Object>, List<T>>();
        for (T update : updates) {
            List<Object> key = new ArrayList<Object>(Arrays.asList(update.getRoomTypeCode(), update.getRatePlanCode()));
            key.addAll(update.content());
            List<T> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<T>();
                groups.put(key, group);
            }
            group.add(update);
        }
        List<T> merged = new ArrayList<T>();
        for (List<T> group : groups.values()) {
            Collections.sort(group, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return a.getDateSpan().getStart().compareTo(b.getDateSpan().getStart());
                }
            });
            T current = null;
            for (T update : group) {
                DateSpan span = update.getDateSpan();
                if (current != null && !span.getStart().isAfter(current.getDateSpan().getEnd().plusDays(1))) {
                    if (span.getEnd().isAfter(current.getDateSpan().getEnd())) {
                        current.setDateSpan(new DateSpan(current.getDateSpan().getStart(), span.getEnd()));
                    }
                    continue;
                }
                current = (T) update.clone();
                current.setDateSpan(new DateSpan(span.getStart(), span.getEnd()));
                merged.add(current);
            }
        }
        return merged;
    }
}
