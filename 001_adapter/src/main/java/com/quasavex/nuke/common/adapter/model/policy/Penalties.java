/*
 * Picks the penalty type for one piece of policy text by trying percent, amount and stay in that
 * order; the first match wins.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import org.apache.commons.lang.StringUtils;

public class Penalties {

    public static Penalty toPenalty(String text) {
        // Blank text gives null, which CancelPolicy.parse skips; any other text that matches no
        // type throws.
        if (StringUtils.isBlank(text)) {
            return null;
        }
        if (PercentPenalty.isMatch(text)) {
            return new PercentPenalty(text);
        } else if (AmountPenalty.isMatch(text)) {
            return new AmountPenalty(text);
        } else if (StayPenalty.isMatch(text)) {
            return new StayPenalty(text);
        } else {
            throw new IllegalArgumentException("Unable to parse policy [" + text + "]");
        }
    }

}
