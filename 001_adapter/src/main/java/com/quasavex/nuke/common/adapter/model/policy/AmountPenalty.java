/*
 * Parses and holds a fixed-amount cancellation penalty: optional deadline text followed by a
 * number with an optional trailing A, such as 2D100A or 100. The string constructor checks the
 * whole text against MATCH_PATTERN and gets the deadline from the inherited toDeadline. It then
 * reads the number at the end of the text.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountPenalty extends PenaltySupport {

    private static final long serialVersionUID = -3775162398748531154L;

    public static final String SIGN = "A";

    /**
     * The $ anchor ties the match to the end of the text, so find skips the deadline digits: in
     * 2D100A the match found is 100A.
     */
    public static final Pattern AMOUNT_PATTERN = Pattern.compile("\\d*\\.?\\d*A?$");
    public static final Pattern MATCH_PATTERN = Pattern.compile(getDeadlinePattern().pattern()
                                                                + AMOUNT_PATTERN.pattern());

    private BigDecimal amount;

    public AmountPenalty() {
    }

    public AmountPenalty(BigDecimal amount) {
        this.amount = amount;
    }

    public AmountPenalty(Deadline deadline, BigDecimal amount) {
        super(deadline);
        setAmount(amount);
    }
    
    public AmountPenalty(String policy) {
        if (!isMatch(policy)) {
            throw new IllegalArgumentException("[" + policy + "] is not an amount penalty");
        }
        Deadline deadline = toDeadline(policy);
        // Matching number
        Matcher matcher = AMOUNT_PATTERN.matcher(policy);
        if (!matcher.find()) {
            throw new IllegalStateException("Nothing is found by pattern [" + AMOUNT_PATTERN.pattern() + "] in [" + policy + "]");
        }
        String value = matcher.group();
        BigDecimal amount = null;
        // Strips the optional sign before parsing, so 100A becomes 100.
        if (value.contains(SIGN)) {
            amount = new BigDecimal(value.substring(0, value.indexOf(SIGN)));
        } else {
            amount = new BigDecimal(value);
        }
        setAmount(amount).setDeadline(deadline);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public AmountPenalty setAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public String getPenaltyText() {
        // A bare number with no sign, such as 100. CancelPolicy compares this text to decide
        // whether neighbouring penalties merge.
        return amount.toString();
    }

    public static boolean isMatch(String policy) {
        return MATCH_PATTERN.matcher(policy).matches();
    }

    @Override
    public String toString() {
        return super.toString() + amount;
    }
}
