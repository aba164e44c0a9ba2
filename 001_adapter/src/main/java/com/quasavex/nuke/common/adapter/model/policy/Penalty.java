/*
 * The common view of a penalty: a deadline that can be replaced, and its penalty text.
 */
package com.quasavex.nuke.common.adapter.model.policy;

public interface Penalty {

    /**
     * Penalty start deadline
     */
    Deadline getDeadline();

    void setDeadline(Deadline deadline);

    /**
     * Penalty amount/percent/nights
     */
    String getPenaltyText();

}
