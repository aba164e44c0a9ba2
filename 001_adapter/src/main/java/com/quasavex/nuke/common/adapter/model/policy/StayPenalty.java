/*
 * Parses and holds a penalty counted in nights, written as optional deadline text followed by a
 * whole number and N, such as 2D1N. The string constructor checks the whole text, gets the
 * deadline through the inherited toDeadline, and reads the trailing night count. Equality adds the
 * night count to the inherited comparison.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StayPenalty extends PenaltySupport {

    private static final long serialVersionUID = -5026881957272980673L;

    public static final String SIGN = "N";

    /**
     * Only digits are allowed before the N. The $ anchor ties the match to the end, so deadline
     * digits are skipped: in 2D1N the match is 1N.
     */
    public static final Pattern STAY_PATTERN = Pattern.compile("\\d*" + SIGN + "$");
    public static final Pattern MATCH_PATTERN = Pattern.compile(getDeadlinePattern().pattern() + STAY_PATTERN.pattern());

    private Integer night;

    public StayPenalty() {
    }

    public StayPenalty(Integer night) {
        this(null, night);
    }

    public StayPenalty(Deadline deadline, Integer night) {
        super(deadline);
        setNight(night);
    }

    public StayPenalty(String policy) {
        if (!isMatch(policy)) {
            throw new IllegalArgumentException("[" + policy + "] is not an stay penalty");
        }
        Deadline deadline = toDeadline(policy);
        // Matching number
        Matcher matcher = STAY_PATTERN.matcher(policy);
        if (!matcher.find()) {
            throw new IllegalStateException("Nothing is found by pattern [" + STAY_PATTERN.pattern()
                    + "] in [" + policy + "]");
        }
        String value = matcher.group();
        // 1N gives 1; a count beyond the int range makes Integer.parseInt throw
        // NumberFormatException.
        Integer night = Integer.parseInt(value.substring(0, value.indexOf(SIGN)));
        setNight(night).setDeadline(deadline);
    }

    public Integer getNight() {
        return night;
    }

    public StayPenalty setNight(Integer night) {
        this.night = night;
        return this;
    }

    @Override
    public String getPenaltyText() {
        // Rebuilds the text with its sign, such as 1N, which CancelPolicy compares when merging.
        return night + SIGN;
    }

    public static boolean isMatch(String policy) {
        return MATCH_PATTERN.matcher(policy).matches();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((night == null) ? 0 : night.hashCode());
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
        StayPenalty other = (StayPenalty) obj;
        // Compares the night count in addition to whatever super.equals checks.
        if (night == null) {
            if (other.night != null)
                return false;
        } else if (!night.equals(other.night))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + night + SIGN;
    }

}
