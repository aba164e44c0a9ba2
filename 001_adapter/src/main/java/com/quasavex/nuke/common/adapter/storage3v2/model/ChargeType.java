package com.quasavex.nuke.common.adapter.storage3v2.model;

/**
 * How a fee is charged: a percent of the rate or a fixed amount.
 */
public enum ChargeType {
    PERCENT, FIXED
}
