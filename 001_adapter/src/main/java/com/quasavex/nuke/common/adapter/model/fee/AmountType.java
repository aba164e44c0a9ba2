package com.quasavex.nuke.common.adapter.model.fee;

/**
 * Fix: a fixed amount; Percent: a percent of the standard rate; SummaryPercent: a percent of the rate calculated so far.
 */
public enum AmountType {

    Fix,

    Percent,

    /**
     * This type depends on the rate calculated before it, so the order in which amounts are
     * applied changes its result.
     */
    SummaryPercent

}
