package com.quasavex.nuke.common.adapter.rad.strategy;

import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.nuke.common.adapter.rad.NotifyStatus;
import com.quasavex.nuke.common.adapter.rad.StatefulReservationObject;

/**
 * 渠道商预定通知业务处理策略
 */
public interface ChannelReservationNotifyStrategy<T extends StatefulReservationObject> {
    /**
     * 根据预定对象和渠道通知状态计算接下来的操作
     *
     * @param reservation             渠道预定通知数据
     * @param statefulReservationObject 渠道预定数据，可能为null
     * @return 接下来的操作
     */
    NotifyStatus getNotifyStatus(Reservation reservation, T statefulReservationObject);
}
