package com.quasavex.nuke.common.adapter.rad;

/**
 * Derby领域模型 - 预定的状态
 */
public enum ReservationState {
    /**
     * 预定处于已确认状态
     */
    Confirmed,
    /**
     * 预定更新成功
     */
    Modified,
    /**
     * 预定已取消
     */
    Cancelled,
    /**
     * 预定失败
     */
    Failed,
    /**
     * 修改失败
     */
    ModifyFailed,
    /**
     * 取消失败
     */
    CancelFailed
}
