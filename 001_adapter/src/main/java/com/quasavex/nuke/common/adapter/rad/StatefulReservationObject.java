package com.quasavex.nuke.common.adapter.rad;

/**
 * 携带预定状态的对象
 */
public interface StatefulReservationObject {
    /**
     * 返回预定的状态
     */
    ReservationState getState();
}
