/*
 * Tests that CancelPolicy parses an underscore-separated policy string into cancel penalties, each
 * with a deadline, plus one no-show penalty that has no deadline. They also check that
 * neighbouring equal penalties are merged and that toString prints the policy back.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class CancelPolicyTest {

    @Test
    public void penaltiesParseWithTheirDeadlinesAndPrintBack() {
        CancelPolicy policy = new CancelPolicy("2PM3D50P_1D1N_AD150.5A_100P");
        // "2PM" gives hour 14 and "3D" three days, so the deadline is TimeDeadline(14, 3); "50P"
        // gives a 50 percent penalty.
        assertEquals(new PercentPenalty(new TimeDeadline(14, 3), new BigDecimal("50")), policy.getCancelPenalties().get(0));
        // "1D1N" has no hour, so the hour is null, and "1N" makes a StayPenalty of one night.
        assertEquals(new StayPenalty(new TimeDeadline(null, 1), 1), policy.getCancelPenalties().get(1));
        assertTrue(policy.getCancelPenalties().get(2).getDeadline() instanceof AnyDayDeadline);
        assertEquals(new BigDecimal("150.5"), ((AmountPenalty) policy.getCancelPenalties().get(2)).getAmount());
        // a penalty without a deadline is the no-show penalty
        assertNull(policy.getNoshowPenalty().getDeadline());
        // The printed form leaves out the "A" that followed the amount in the input.
        assertEquals("2PM3D50P_1D1N_AD150.5_100P", policy.toString());
        // midnight is hour 0 and noon hour 12
        CancelPolicy twelves = new CancelPolicy("12PM3D50P_12AM1D100P_1N");
        // The second penalty "12AM1D100P" gets hour 0 and one day.
        assertEquals(new TimeDeadline(0, 1), twelves.getCancelPenalties().get(1).getDeadline());
        assertEquals("12PM3D50P_12AM1D100P_1N", twelves.toString());
    }

    @Test
    public void neighbouringEqualPenaltiesMergeIntoTheWidestDeadline() {
        CancelPolicy policy = new CancelPolicy("3D50P_1D50P_1N");
        // "1D50P" has the same 50 percent as "3D50P", so it merges into the wider three-day
        // deadline; the "1N" no-show penalty is kept apart.
        assertEquals(1, policy.getCancelPenalties().size());
        assertEquals("3D50P_1N", policy.toString());
        // a deadline of only an hour merges too, keeping the earliest hour
        assertEquals("2PM50P_1N", new CancelPolicy("2PM50P_4PM50P_1N").toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPenaltyIsRejected() {
        // "X" is no known penalty unit.
        new CancelPolicy("3D50X");
    }

}
