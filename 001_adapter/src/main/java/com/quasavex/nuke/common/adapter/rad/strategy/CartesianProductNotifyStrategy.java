/*
 * Decides how a channel reservation notification is handled by looking it up in a 3-by-7 table of
 * NotifyStatus. The row comes from the reservation's status string and the column from the stored
 * object's state; the last column stands for a missing object or state. The constructor validates
 * the table's shape once, so getNotifyStatus can index it with no further checks.
 */
package com.quasavex.nuke.common.adapter.rad.strategy;

import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.nuke.common.adapter.rad.NotifyStatus;
import com.quasavex.nuke.common.adapter.rad.ReservationState;
import com.quasavex.nuke.common.adapter.rad.StatefulReservationObject;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

/**
 * 预定消息回调策略的实现，采用笛卡尔积的方式.<br/>
 * 大致的格式为notifyStatusCartesianProduct[预定通知状态][预定状态]，
 * <br/><br/>
 * 预定的通知状态和预定状态确定了，就能够确定对应的预定处理结果.<br/><br/>
 */
public class CartesianProductNotifyStrategy<T extends StatefulReservationObject> implements ChannelReservationNotifyStrategy<T> {
    /**
     * 预定状态，对应于ReservationState中的状态，增加一个null表示预定记录不存在
     */
    public static final ReservationState[] RESERVATION_STATES = new ReservationState[]{
            ReservationState.Confirmed,
            ReservationState.Failed,
            ReservationState.Modified,
            ReservationState.ModifyFailed,
            ReservationState.Cancelled,
            ReservationState.CancelFailed,
            null};

    /**
     * 通知状态，对应于Derby的reservation的三种状态
     */
    public static final String[] RESERVATION_STATUS = new String[]{
            "confirmed",
            "modified",
            "cancelled"};

    /**
     * 预定状态和notify状态的笛卡尔乘积
     */
    private NotifyStatus[][] notifyStatusCartesianProduct;

    /**
     * 构造函数
     */
    public CartesianProductNotifyStrategy(NotifyStatus[][] notifyStatusCartesianProduct) {
        check(notifyStatusCartesianProduct);
        // The array is kept as given, not copied, so later changes the caller makes to it show up
        // in lookups.
        this.notifyStatusCartesianProduct = notifyStatusCartesianProduct;
    }

    /**
     * 验证
     */
    private void check(NotifyStatus[][] notifyStatusCartesianProduct) {
        // Accepts only exactly 3 rows, each non-null, each holding 7 entries and no null entry;
        // any other shape throws IllegalArgumentException listing the rows.
        if (notifyStatusCartesianProduct == null) {
            throw new IllegalArgumentException("argument [notifyStatusCartesianProduct] is null");
        }

        // 检查行数
        boolean isLegal = notifyStatusCartesianProduct.length == RESERVATION_STATUS.length;
        if (isLegal) {
            // 检查列数
            for (int row = 0; row < notifyStatusCartesianProduct.length; row++) {
                NotifyStatus[] notifyStatusArray = notifyStatusCartesianProduct[row];
                isLegal = notifyStatusArray != null && notifyStatusArray.length == RESERVATION_STATES.length;
                if (isLegal) {
                    // 检查数据
                    for (NotifyStatus notifyStatus : notifyStatusArray) {
                        if (notifyStatus == null) {
                            isLegal = false;
                            break;
                        }
                    }
                }
                // Stops at the first bad row; the flag then stays false for the final check.
                if (!isLegal)
                    break;
            }
        }

        if (!isLegal)
            throw new IllegalArgumentException("argument [notifyStatusCartesianProduct] is " +
                    Arrays.toString(notifyStatusCartesianProduct));
    }

    @Override
    public final NotifyStatus getNotifyStatus(Reservation reservation, T statefulReservationObject) {
        // Example: status "modified" with a stored state of Failed selects row 1, column 1. A null
        // reservation throws NullPointerException. The method is final, so subclasses change its
        // results only through the table and the index methods.
        return notifyStatusCartesianProduct[getRowIndex(reservation.getStatus())][getColumnIndex(statefulReservationObject)];
    }

    /**
     * StringUtils.equals is null-safe and case-sensitive, so a null status, "Confirmed" or any
     * unlisted status throws IllegalArgumentException.
     */
    protected int getRowIndex(String status) {
        for (int index = 0; index < RESERVATION_STATUS.length; index++) {
            if (StringUtils.equals(RESERVATION_STATUS[index], status))
                return index;
        }
        throw new IllegalArgumentException("illegal argument[status], and value is [" + status + "]");
    }

    protected int getColumnIndex(T statefulReservationObject) {
        // A null object and an object whose state is null both map to the last column, index 6,
        // which is the no-record case.
        ReservationState reservationState = statefulReservationObject == null ? null : statefulReservationObject.getState();
        if (reservationState != null) {
            for (int index = 0; index < RESERVATION_STATES.length; index++) {
                if (reservationState.equals(RESERVATION_STATES[index])) {
                    return index;
                }
            }
            // A state absent from RESERVATION_STATES fails here; adding an enum value therefore
            // requires a new entry there and a new column in every table.
            throw new IllegalStateException("illegal reservationState[" + reservationState + "]");
        }
        return RESERVATION_STATES.length - 1;
    }

    public NotifyStatus[][] getNotifyStatusCartesianProduct() {
        // Each row array is copied, so callers cannot change the table used for lookups.
        NotifyStatus[][] notifyStatus = new NotifyStatus[notifyStatusCartesianProduct.length][];
        for (int row = 0; row < notifyStatusCartesianProduct.length; row++) {
            notifyStatus[row] = Arrays.copyOf(notifyStatusCartesianProduct[row], notifyStatusCartesianProduct[row].length);
        }
        return notifyStatus;
    }
}
