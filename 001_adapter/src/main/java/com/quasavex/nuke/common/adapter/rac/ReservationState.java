package com.quasavex.nuke.common.adapter.rac;

/** 预定记录状态 */
public enum ReservationState {
    /** 1. 成功预定 */
    Confirmed,
    /** 2. 修改预定 */
    Modified,
    /** 3. 取消预定 */
    Cancelled;
}
