package com.quasavex.nuke.common.adapter.storage3v2.model;

/**
 * What a fee is charged for.
 */
public enum ChargeUnit {
    PER_ROOM_PER_STAY, PER_ROOM_PER_NIGHT, PER_PERSON_PER_NIGHT, PER_PERSON_PER_STAY
}
