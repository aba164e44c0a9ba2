/*
 * Supplies the decision table for the passive strategy, in the base class's row and column order.
 * A "confirmed" notification on no record yields Confirmed, is Ignored for Confirmed or Failed,
 * and is an Error for any other state. A "cancelled" notification is Ignored when the record is
 * Cancelled or CancelFailed.
 */
package com.quasavex.nuke.common.adapter.rad.strategy;

import com.quasavex.nuke.common.adapter.rad.NotifyStatus;
import com.quasavex.nuke.common.adapter.rad.StatefulReservationObject;

public class PassiveReservationNotifyStrategy<T extends StatefulReservationObject> extends CartesianProductNotifyStrategy<T> {
    private static NotifyStatus[][] CARTESIAN_PRODUCT =
            new NotifyStatus[][]{
                    // Confirmed, Failed, Modified, ModifyFailed, Cancelled, CancelFailed, state == null
                    /* confirmed */
                    new NotifyStatus[]{NotifyStatus.Ignored, NotifyStatus.Ignored, NotifyStatus.Error, NotifyStatus.Error, NotifyStatus.Error, NotifyStatus.Error, NotifyStatus.Confirmed},
                    /* modified  */
                    new NotifyStatus[]{NotifyStatus.Modified, NotifyStatus.Confirmed, NotifyStatus.Modified, NotifyStatus.Modified, NotifyStatus.Error, NotifyStatus.Error, NotifyStatus.Confirmed},
                    /* cancelled */
                    new NotifyStatus[]{NotifyStatus.Cancelled, NotifyStatus.Cancelled, NotifyStatus.Cancelled, NotifyStatus.Cancelled, NotifyStatus.Ignored, NotifyStatus.Ignored, NotifyStatus.Error},
            };

    /**
     * 构造函数
     */
    public PassiveReservationNotifyStrategy() {
        super(CARTESIAN_PRODUCT);
    }
}
