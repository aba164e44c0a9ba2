/*
 * Feeds timed calls with result codes into HttpConnectionStatusCenter and reads the per-URL
 * counters and durations it reports for one-minute and five-minute windows, then checks on its own
 * that PeriodCountStat and PeriodDurationStat drop values once their period has passed.
 */
package com.quasavex.nuke.common.module.ws;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.common.module.rpc.status.PeriodCountStat;
import com.quasavex.nuke.common.module.rpc.status.PeriodDurationStat;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.util.Map;

import org.junit.Test;

public class HttpConnectionStatusCenterTest {

    /** Calls are counted per result code and their durations summed per period window. */
    @Test
    public void countsAndDurationsPerWindow() {
        HttpConnectionStatusCenter center = new HttpConnectionStatusCenter();
        // Keys in the status map take the form name@url, after the counter and window prefix.
        URLWrapper url = new URLWrapper("http://127.0.0.1:1/x", "peer");
        long now = System.currentTimeMillis();
        center.accept(url, null, now, 100, 200);
        center.accept(url, null, now, 300, 500);
        // Two minutes old: outside the one-minute window, inside the five-minute one.
        center.accept(url, null, now - 2 * 60000L, 50, 200);

        Map<String, String> status = center.status();
        // The one-minute window holds the two recent calls: 100 ms with 200 and 300 ms with 500,
        // giving min 100, max 300 and average 200.
        assertEquals("2", status.get("total.1minute.peer@http://127.0.0.1:1/x"));
        assertEquals("1", status.get("total.1minute.peer@http://127.0.0.1:1/x.500"));
        assertEquals("3", status.get("total.5minute.peer@http://127.0.0.1:1/x"));
        assertEquals("2", status.get("total.5minute.peer@http://127.0.0.1:1/x.200"));
        assertEquals("100", status.get("duration.1minute.peer@http://127.0.0.1:1/x.min"));
        assertEquals("300", status.get("duration.1minute.peer@http://127.0.0.1:1/x.max"));
        assertEquals("200", status.get("duration.1minute.peer@http://127.0.0.1:1/x.avg"));
        // The five-minute window holds all three calls: (100 + 300 + 50) / 3 = 150.
        assertEquals("150", status.get("duration.5minute.peer@http://127.0.0.1:1/x.avg"));
    }

    /** Values leave the window once the period has passed. */
    @Test
    public void windowSlides() throws Exception {
        // With a 600 window, the 700 ms sleep below leaves both stats empty.
        PeriodCountStat count = new PeriodCountStat(600);
        PeriodDurationStat duration = new PeriodDurationStat(600);
        count.accept(System.currentTimeMillis(), 200);
        duration.accept(System.currentTimeMillis(), 40L);
        assertEquals(Integer.valueOf(1), count.getCount());
        assertEquals(Long.valueOf(40), duration.getMaxDuration());
        Thread.sleep(700);
        assertEquals(Integer.valueOf(0), count.getCount());
        assertEquals(0, count.getCountMap().size());
        assertEquals(Integer.valueOf(0), duration.getCount());
        // An empty duration stat reports 0 as its minimum.
        assertEquals(Long.valueOf(0), duration.getMinDuration());
    }
}
