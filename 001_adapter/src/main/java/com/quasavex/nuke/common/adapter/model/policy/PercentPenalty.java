/*
 * Parses and holds a percentage penalty written as optional deadline text followed by a number and
 * P, such as 2D50P. The string constructor checks the whole text against MATCH_PATTERN and gets
 * the deadline from the inherited toDeadline. It then parses the trailing number without its sign.
 * Equality adds the percent to the inherited comparison.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PercentPenalty extends PenaltySupport {

    private static final long serialVersionUID = -7961026438463072130L;

    public static final String SIGN = "P";

    /**
     * The $ anchor ties the match to the end of the text. In 6PM2D50P the P of PM is followed by
     * M, so it fails, and the first match is 50P.
     */
    public static final Pattern   PERCENT_PATTERN   = Pattern.compile("\\d*\\.?\\d*P$");
    public static final Pattern   MATCH_PATTERN     = Pattern.compile(getDeadlinePattern().pattern()
                                                                      + PERCENT_PATTERN.pattern());

    private BigDecimal percent;

    public PercentPenalty() {
    }

    public PercentPenalty(BigDecimal percent) {
        this(null, percent);
    }

    public PercentPenalty(Deadline deadline, BigDecimal percent) {
        super(deadline);
        setPercent(percent);
    }

    public PercentPenalty(String policy) {
        if (!isMatch(policy)) {
            throw new IllegalArgumentException("[" + policy + "] is not an percent penalty");
        }
        Deadline deadline = toDeadline(policy);
        // Matching number
        Matcher matcher = PERCENT_PATTERN.matcher(policy);
        if (!matcher.find()) {
            throw new IllegalStateException("Nothing is found by pattern [" + PERCENT_PATTERN.pattern() + "] in ["
                                            + policy + "]");
        }
        String value = matcher.group();
        // Drops the sign before parsing: 50P gives 50 and 12.5P gives 12.5.
        BigDecimal percent = new BigDecimal(value.substring(0, value.indexOf(SIGN)));
        setPercent(percent).setDeadline(deadline);
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public PercentPenalty setPercent(BigDecimal percent) {
        this.percent = percent;
        return this;
    }

    @Override
    public String getPenaltyText() {
        // Keeps the BigDecimal scale, so 50 and 50.0 give different texts and do not merge in
        // CancelPolicy.
        return percent.toString() + SIGN;
    }

    public static boolean isMatch(String policy) {
        return MATCH_PATTERN.matcher(policy).matches();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((percent == null) ? 0 : percent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        PercentPenalty other = (PercentPenalty) obj;
        // Uses BigDecimal.equals, so percents of 50 and 50.0 are unequal.
        if (percent == null) {
            if (other.percent != null)
                return false;
        } else if (!percent.equals(other.percent))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + percent + SIGN;
    }
    
}
