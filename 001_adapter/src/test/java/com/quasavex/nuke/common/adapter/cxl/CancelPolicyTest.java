/*
 * Parses cxl cancel policy codes and checks the charge for a given cancel time, the no-show
 * charge, and the printed code and text, against a three-night stay.
 */
package com.quasavex.nuke.common.adapter.cxl;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Test;

public class CancelPolicyTest {

    /**
     * Arrives 2026-12-20 with a total of 300, nights priced 120, 90 and 90.
     */
    private final ReservationSummary stay = new ReservationSummary(new LocalDate(2026, 12, 20), new BigDecimal("300"),
            Arrays.asList(new BigDecimal("120"), new BigDecimal("90"), new BigDecimal("90")));

    @Test
    public void chargeFollowsTheLatestRuleReachedByTheCancelTime() {
        // 50% applies from 14:00 three days before arrival (Dec 17), 100% from the default 12:00
        // one day before, and the first night on no-show. 13:00 on Dec 17 charges 0, 15:00 charges
        // 50% of 300 = 150, and 13:00 on Dec 19 is past 12:00 and charges 300.
        CancelPolicy policy = new CancelPolicy().parse("2PM3D50P_1D100P_1N");
        assertEquals(BigDecimal.ZERO, policy.getChargeAmount(new LocalDateTime(2026, 12, 17, 13, 0), stay));
        assertEquals(new BigDecimal("150.00"), policy.getChargeAmount(new LocalDateTime(2026, 12, 17, 15, 0), stay));
        assertEquals(new BigDecimal("300.00"), policy.getChargeAmount(new LocalDateTime(2026, 12, 19, 13, 0), stay));
        assertEquals(new BigDecimal("120.00"), policy.getNoShowChargeAmount(stay));
        // a penalty of more nights than the stay has charges the whole stay
        assertEquals(new BigDecimal("120.00"), new CancelPolicy().parse("1D100P_2N").getNoShowChargeAmount(
                new ReservationSummary(new LocalDate(2026, 12, 20), new BigDecimal("120"), Arrays.asList(new BigDecimal("120")))));
        // the rule without an hour takes the hotel's check-in hour
        assertEquals(BigDecimal.ZERO, new CancelPolicy().parse("1D100P", 14).getChargeAmount(new LocalDateTime(2026, 12, 19, 13, 0), stay));
        // a fixed amount at any time
        assertEquals(new BigDecimal("80.50"), new CancelPolicy().parse("AD80.5").getChargeAmount(new LocalDateTime(2026, 1, 1, 0, 0), stay));
    }

    @Test
    public void policyPrintsAsCodeAndText() {
        CancelPolicy policy = new CancelPolicy().parse("2PM3D50P_1D100P_1N");
        // Printing fills in the default 12PM for the rule without an hour.
        assertEquals("2PM3D50P_12PM1D100P_1N", policy.toCode());
        assertEquals(policy, new CancelPolicy().parse(policy.toCode()));
        assertEquals("Cancellations or changes to bookings for this room will be charged 50% of the booking amount after 14:00 in 3 days before arrival date, "
                + "will be charged the full amount of the booking after 12:00 in 1 days before arrival date, "
                + "if no show, will be charged the first night of the booking.", policy.toMessage());
        assertEquals("80.5", CancelPenaltyFactory.getCancelPenalty("80.50").toCode());
    }

    @Test(expected = RuntimeException.class)
    public void unsortedRulesAreRejected() {
        // The 3D rule must come before the 1D rule; the reverse order throws.
        new CancelPolicy().parse("1D100P_3D50P_1N");
    }

}
