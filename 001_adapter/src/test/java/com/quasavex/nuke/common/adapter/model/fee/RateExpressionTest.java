package com.quasavex.nuke.common.adapter.model.fee;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;

import org.junit.Test;

public class RateExpressionTest {

    /**
     * A null fees string gives null FeeRules, so only the daily rates count.
     */
    private static BigDecimal total(String expression, String fees, int occupancy, int rooms, String... dailyPrices) {
        BigDecimal[] prices = new BigDecimal[dailyPrices.length];
        for (int i = 0; i < prices.length; i++) {
            prices[i] = new BigDecimal(dailyPrices[i]);
        }
        return new RateExpression(expression).calculateTotal(new RoomPrice(occupancy, rooms, prices), fees == null ? null : new FeeRules(fees));
    }

    @Test
    public void feesAreChargedByTheirTypeOnTopOfTheDailyRates() {
        // 2 rooms x 2 nights x 100 = 400, plus 10% VAT = 440.00.
        assertEquals(new BigDecimal("440.00"), total("#AmountBeforeTax+VAT", "VAT:PerRoomPerNight:Percent:10", 2, 2, "100", "100"));
        // 2 rooms x 2 nights x (100 + 2 persons x 3), plus 2 rooms x 30 once per stay
        assertEquals(new BigDecimal("484.00"), total("#AmountBeforeTax+CITY+CLEAN",
                "CITY:PerPersonPerNight:Fix:3;CLEAN:PerRoomPerStay:Fix:30", 2, 2, "100", "100"));
        // no fee rules: the plain daily rates
        assertEquals(new BigDecimal("400"), total("#AmountBeforeTax+VAT", null, 2, 2, "100", "100"));
    }

    @Test
    public void includedFeesAreTakenOutOfTheRateBeforeCalculating() {
        // 110 already holds 10% VAT: '!' works on the rate without it, '-' takes the included fee off
        assertEquals(new BigDecimal("100.00"), total("!AmountBeforeTax-VAT", "VAT:PerRoomPerNight:Percent:10:true", 1, 1, "110"));
        // an included fee is not charged twice by '+'
        assertEquals(new BigDecimal("110.00"), total("!AmountBeforeTax+VAT", "VAT:PerRoomPerNight:Percent:10:true", 1, 1, "110"));
        // a summary percent applies to what was calculated so far
        assertEquals(new BigDecimal("121.00"), total("#AmountBeforeTax+VAT+SVC",
                "VAT:PerRoomPerNight:Percent:10;SVC:PerRoomPerNight:SummaryPercent:10", 1, 1, "100"));
    }

    @Test
    public void totalIsSplitBackIntoRoomsAndNights() {
        assertEquals(FeeType.PerRoomPerStay, new FeeRules("CLEAN:PerRoomPerStay:Fix:20").getBasicFeeType());
        FeeRules fees = new FeeRules("VAT:PerRoomPerNight:Percent:10:true; CITY:PerPersonPerNight:Fix:5:true");
        assertEquals(FeeType.PerRoomPerNight, fees.getBasicFeeType());
        // 2 rooms x 2 nights x (100 x 1.1 + 2 persons x 5) = 480 holds both fees; '-' takes them off again
        assertEquals(new BigDecimal("400.00"), new RateExpression("AmountAfterTax-VAT-CITY").calculateTotal(new BigDecimal("480"), 2, 2, 2, fees));
    }

    @Test
    public void expressionMultipliesBeforeAddingAndReadsNamedOperands() {
        // Multiplication and division come first: 100 + 10 x 2 - 8 / 4 = 118.
        ExpressionCalculate calculate = new ExpressionCalculate("A + B * 2 - C / 4");
        assertEquals(0, new BigDecimal("118").compareTo(calculate.value(ImmutableMap.of("A", new BigDecimal("100"), "B", new BigDecimal("10"), "C", new BigDecimal("8")))));
        // registration order is the precedence: + and - first here
        ExpressionCalculate leftToRight = new ExpressionCalculate("1+2*3");
        leftToRight.registerCustomizedOperation(new ExpressionCalculate.DefaultOperation("+", "-"));
        leftToRight.registerCustomizedOperation(new ExpressionCalculate.DefaultOperation("*", "/"));
        // With + and - registered first, 1+2*3 is (1+2) x 3 = 9.
        assertEquals(0, new BigDecimal("9").compareTo(leftToRight.value(ImmutableMap.<String, BigDecimal> of())));
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedFeeRuleIsRejected() {
        // A rule with only three parts is rejected.
        new FeeRules("VAT:PerRoomPerNight:10");
    }

}
