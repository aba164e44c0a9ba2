/*
 * Checks Predictor's next cron match in two time zones, its expiry check, and its rejection of an
 * invalid expression.
 */
package com.quasavex.nuke.common.module.cron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class PredictorTest {

    /** The next match follows the cron expression in the given time zone; a match in the past is expired. */
    @Test
    public void nextMatchInTimeZone() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date start = utc.parse("2020-01-01 13:00");

        // "0 0 12 * * ?" fires daily at noon. A 13:00 UTC start is past that day's noon, so the
        // next match is noon on the following day. That time is already in the past, so it counts
        // as expired.
        Predictor predictor = new Predictor("0 0 12 * * ?", start, TimeZone.getTimeZone("UTC"));
        assertEquals("2020-01-02 12:00", utc.format(predictor.nextMatchingDate()));
        assertTrue(predictor.nextMatchingDateExpired());

        Predictor shanghai = new Predictor("0 0 12 * * ?", start, TimeZone.getTimeZone("Asia/Shanghai"));
        // Noon in Shanghai, eight hours ahead of UTC, is 04:00 UTC. The start is already 21:00
        // there, so the match is the following day's noon.
        assertEquals("2020-01-02 04:00", utc.format(shanghai.nextMatchingDate()));

        // From a start of now, the next noon lies ahead, so it is not expired.
        shanghai.setStartDate(new Date(System.currentTimeMillis()));
        assertFalse(shanghai.nextMatchingDateExpired());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsBadExpression() {
        new Predictor("not a cron", null);
    }
}
