package com.quasavex.nuke.common.adapter.model.fee;

/**
 * How a fee is charged: per person or per room, once per stay or each night.
 */
public enum FeeType {

    PerPersonPerStay,

    PerRoomPerStay,

    PerRoomPerNight,

    PerPersonPerNight

}
