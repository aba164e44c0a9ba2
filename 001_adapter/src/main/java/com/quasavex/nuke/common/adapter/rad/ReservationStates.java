/*
 * Maps a notification's action ("confirmed", "modified" or "cancelled") to the reservation state
 * for success or for failure; for example, a failed "modified" gives ModifyFailed. Both lookups
 * reject a null notifyStatus with NullPointerException and return null for any other action.
 */
package com.quasavex.nuke.common.adapter.rad;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * 预定状态
 */
public abstract class ReservationStates {
    /**
     * 三种通知动作各自对应的成功状态
     */
    public static final Map<String, ReservationState> SUCCESS = ImmutableMap.of(
            "confirmed", ReservationState.Confirmed,
            "modified", ReservationState.Modified,
            "cancelled", ReservationState.Cancelled);

    /**
     * 三种通知动作各自对应的失败状态
     */
    public static final Map<String, ReservationState> FAILED = ImmutableMap.of(
            "confirmed", ReservationState.Failed,
            "modified", ReservationState.ModifyFailed,
            "cancelled", ReservationState.CancelFailed);

    /**
     * The key match on getAction() is exact and case-sensitive.
     */
    public static ReservationState failedOf(NotifyStatus notifyStatus) {
        Preconditions.checkNotNull(notifyStatus, "notifyStatus");
        return FAILED.get(notifyStatus.getAction());
    }

    public static ReservationState successOf(NotifyStatus notifyStatus) {
        Preconditions.checkNotNull(notifyStatus, "notifyStatus");
        return SUCCESS.get(notifyStatus.getAction());
    }
}
