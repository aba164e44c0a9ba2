package com.quasavex.nuke.common.module.rpc.status;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts values (e.g. result codes) seen in the last period (a sliding window moved in 1/60 period steps).
 */
public class PeriodCountStat implements PeriodStat<Integer> {

    private static final int SLOTS = 60;

    private final long periodMillis;

    private final long slotMillis;

    private final TreeMap<Long, Map<Object, Integer>> slots = new TreeMap<Long, Map<Object, Integer>>();

    public PeriodCountStat(long periodMillis) {
        this.periodMillis = periodMillis;
        this.slotMillis = Math.max(1L, periodMillis / SLOTS);
    }

    @Override
    public synchronized void accept(long time, Integer value) {
        long slot = time / slotMillis;
        if (slot < expire()) {
            return;
        }
        Map<Object, Integer> counts = slots.get(slot);
        if (counts == null) {
            counts = new HashMap<Object, Integer>();
            slots.put(slot, counts);
        }
        Integer count = counts.get(value);
        counts.put(value, count == null ? 1 : count + 1);
    }

    /**
     * @return count of all values in the period
     */
    public synchronized Integer getCount() {
        expire();
        int total = 0;
        for (Map<Object, Integer> counts : slots.values()) {
            for (Integer count : counts.values()) {
                total += count;
            }
        }
        return total;
    }

    /**
     * @return count of each value in the period
     */
    public synchronized Map<Object, Integer> getCountMap() {
        expire();
        Map<Object, Integer> total = new HashMap<Object, Integer>();
        for (Map<Object, Integer> counts : slots.values()) {
            for (Map.Entry<Object, Integer> entry : counts.entrySet()) {
                Integer count = total.get(entry.getKey());
                total.put(entry.getKey(), count == null ? entry.getValue() : count + entry.getValue());
            }
        }
        return total;
    }

    /**
     * Drops the slots that ended before the period, returns the first slot kept.
     */
    private long expire() {
        long first = (System.currentTimeMillis() - periodMillis) / slotMillis + 1;
        slots.headMap(first).clear();
        return first;
    }
}
