/*
 * Holds one parsed fee rule and computes its charge for a room stay. The text constructor splits a
 * rule on colons, ignoring spaces around them, and turns the fields into code, fee type, amount
 * type, amount and included flag. toString always writes all five fields back, so its output
 * parses into a rule with the same fields. feeCharge either takes a percent of the given rate or
 * multiplies the fixed amount by rooms, by occupancy for per-person types, and by nights or stays.
 */
package com.quasavex.nuke.common.adapter.model.fee;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One fee of a room stay, written as <code>CODE:FeeType:AmountType:Amount[:Included]</code>,
 * e.g. <code>VAT:PerRoomPerNight:Percent:10:true</code>.
 */
public class FeeRule implements Serializable {

    private static final long serialVersionUID = -2937447829180214632L;

    /**
     * Divisor that turns a percent amount into a share of the rate; dividing by 100 always
     * terminates, so divide needs no rounding mode.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private final String code;

    private final FeeType feeType;

    private final AmountType amountType;

    private final BigDecimal amount;

    /**
     * The fee is already included in the base rate
     */
    private final boolean included;

    public FeeRule(String code, FeeType feeType, AmountType amountType, BigDecimal amount, boolean included) {
        this.code = code;
        this.feeType = feeType;
        this.amountType = amountType;
        this.amount = amount;
        this.included = included;
    }

    public FeeRule(String text) {
        String[] fields = text.trim().split("\\s*:\\s*");
        // Four fields leave included false; any other count fails here, including blank text,
        // which splits into one empty field.
        if (fields.length < 4 || fields.length > 5) {
            throw new IllegalArgumentException("Fee rule [" + text + "] should be CODE:FeeType:AmountType:Amount[:Included]");
        }
        this.code = fields[0];
        // valueOf needs the exact constant name and throws IllegalArgumentException otherwise,
        // just as new BigDecimal throws NumberFormatException for a bad amount.
        this.feeType = FeeType.valueOf(fields[1]);
        this.amountType = AmountType.valueOf(fields[2]);
        this.amount = new BigDecimal(fields[3]);
        // Only a fifth field reading true, ignoring case, sets the flag; any other word reads as
        // false.
        this.included = fields.length == 5 && Boolean.parseBoolean(fields[4]);
    }

    /**
     * Charge of this fee: a percent of the rate, or the fix amount scaled by occupancy, rooms and nights or stays
     */
    public BigDecimal feeCharge(BigDecimal rate, Integer occupancy, Integer rooms, Integer stays, Integer nights) {
        if (AmountType.Fix != amountType) {
            // Any amount type other than Fix is a percent of the rate: rate 200 with amount 10
            // gives 200 × 10 / 100 = 20.
            return rate.multiply(amount).divide(HUNDRED);
        }
        // Rooms must be non-null here, and so must whichever of occupancy, nights or stays the fee
        // type uses, since unboxing a null Integer throws. Example: 2.5 per person per stay, 2
        // rooms, 3 persons, 1 stay gives 2.5 × 2 × 3 × 1 = 15.
        BigDecimal charge = amount.multiply(new BigDecimal(rooms));
        if (FeeType.PerPersonPerStay == feeType || FeeType.PerPersonPerNight == feeType) {
            charge = charge.multiply(new BigDecimal(occupancy));
        }
        if (FeeType.PerPersonPerNight == feeType || FeeType.PerRoomPerNight == feeType) {
            charge = charge.multiply(new BigDecimal(nights));
        } else {
            // Per-stay types land here and use stays instead of nights.
            charge = charge.multiply(new BigDecimal(stays));
        }
        return charge;
    }

    public String getCode() {
        return code;
    }

    public FeeType getFeeType() {
        return feeType;
    }

    public AmountType getAmountType() {
        return amountType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isIncluded() {
        return included;
    }

    @Override
    public String toString() {
        return code + ":" + feeType + ":" + amountType + ":" + amount.toPlainString() + ":" + included;
    }

}
