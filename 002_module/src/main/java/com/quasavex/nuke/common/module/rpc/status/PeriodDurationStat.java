/*
 * Keeps a rolling window of durations split into 60 time slots. Each slot holds count, total, min
 * and max in a long array indexed by the constants. accept adds to the slot for the given time,
 * and the getters merge all live slots through sum. expire runs first in both paths to drop slots
 * older than the window, and every public method is synchronized because they share the slot map.
 */
package com.quasavex.nuke.common.module.rpc.status;

import java.util.TreeMap;

/**
 * Count, total, min and max of durations seen in the last period (a sliding window moved in 1/60 period steps).
 * Min and max are 0 when the period holds nothing.
 */
public class PeriodDurationStat implements PeriodStat<Long> {

    private static final int SLOTS = 60;

    private final long periodMillis;

    private final long slotMillis;

    private final TreeMap<Long, long[]> slots = new TreeMap<Long, long[]>();

    private static final int COUNT = 0, TOTAL = 1, MIN = 2, MAX = 3;

    public PeriodDurationStat(long periodMillis) {
        this.periodMillis = periodMillis;
        // A period under 60 ms gives 1 ms slots; 60000 ms gives 1000 ms slots.
        this.slotMillis = Math.max(1L, periodMillis / SLOTS);
    }

    @Override
    public synchronized void accept(long time, Long duration) {
        long slot = time / slotMillis;
        // Discards times older than the window. With 1000 ms slots, now at 100500 and a period of
        // 60000, first is 41, so time 40999 (slot 40) is dropped.
        if (slot < expire()) {
            return;
        }
        long[] stat = slots.get(slot);
        if (stat == null) {
            // Min starts at Long.MAX_VALUE and max at Long.MIN_VALUE, so the first duration
            // replaces both.
            stat = new long[] { 0, 0, Long.MAX_VALUE, Long.MIN_VALUE };
            slots.put(slot, stat);
        }
        stat[COUNT]++;
        stat[TOTAL] += duration;
        stat[MIN] = Math.min(stat[MIN], duration);
        stat[MAX] = Math.max(stat[MAX], duration);
    }

    public synchronized Integer getCount() {
        return (int) sum()[COUNT];
    }

    public synchronized Long getTotalDuration() {
        return sum()[TOTAL];
    }

    public synchronized Long getMinDuration() {
        return sum()[MIN];
    }

    public synchronized Long getMaxDuration() {
        return sum()[MAX];
    }

    private long[] sum() {
        expire();
        long[] sum = new long[] { 0, 0, Long.MAX_VALUE, Long.MIN_VALUE };
        for (long[] stat : slots.values()) {
            sum[COUNT] += stat[COUNT];
            sum[TOTAL] += stat[TOTAL];
            sum[MIN] = Math.min(sum[MIN], stat[MIN]);
            sum[MAX] = Math.max(sum[MAX], stat[MAX]);
        }
        // With no live slots, min and max would keep their starting extremes, so both are set to
        // 0.
        if (sum[COUNT] == 0) {
            sum[MIN] = 0;
            sum[MAX] = 0;
        }
        return sum;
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
