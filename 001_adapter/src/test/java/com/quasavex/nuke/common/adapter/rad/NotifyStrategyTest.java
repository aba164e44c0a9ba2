/*
 * Checks how the active and passive notify strategies turn a channel status and a stored
 * reservation state into a NotifyStatus. notice() builds a channel reservation that carries only a
 * status, and stored() builds a stored object whose only behaviour is a fixed state. A null stored
 * object stands for a reservation never seen before. The other tests show that an unknown status
 * and a malformed CartesianProductNotifyStrategy table are both refused with
 * IllegalArgumentException.
 */
package com.quasavex.nuke.common.adapter.rad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.nuke.common.adapter.rad.strategy.ActiveReservationNotifyStrategy;
import com.quasavex.nuke.common.adapter.rad.strategy.CartesianProductNotifyStrategy;
import com.quasavex.nuke.common.adapter.rad.strategy.PassiveReservationNotifyStrategy;

import org.junit.Test;

public class NotifyStrategyTest {

    private static Reservation notice(String status) {
        Reservation reservation = new Reservation();
        reservation.setStatus(status);
        return reservation;
    }

    /**
     * Anonymous StatefulReservationObject that answers getState with the given state, which is all
     * the strategies are given here.
     */
    private static StatefulReservationObject stored(final ReservationState state) {
        return new StatefulReservationObject() {
            @Override
            public ReservationState getState() {
                return state;
            }
        };
    }

    @Test
    public void channelStatusAndStoredStateDecideTheAction() {
        // Both strategies need nothing but construction before getNotifyStatus can be called.
        ActiveReservationNotifyStrategy<StatefulReservationObject> active = new ActiveReservationNotifyStrategy<StatefulReservationObject>();
        PassiveReservationNotifyStrategy<StatefulReservationObject> passive = new PassiveReservationNotifyStrategy<StatefulReservationObject>();

        // a new reservation is confirmed, a repeated confirm is a modify (active) or ignored (passive)
        assertEquals(NotifyStatus.Confirmed, active.getNotifyStatus(notice("confirmed"), null));
        assertEquals(NotifyStatus.Modified, active.getNotifyStatus(notice("confirmed"), stored(ReservationState.Confirmed)));
        assertEquals(NotifyStatus.Ignored, passive.getNotifyStatus(notice("confirmed"), stored(ReservationState.Confirmed)));
        // a modify of a failed booking books it again
        assertEquals(NotifyStatus.Confirmed, passive.getNotifyStatus(notice("modified"), stored(ReservationState.Failed)));
        // cancel twice is ignored, cancel of nothing is an error; a failed cancel is retried only by the active strategy
        assertEquals(NotifyStatus.Ignored, active.getNotifyStatus(notice("cancelled"), stored(ReservationState.Cancelled)));
        assertEquals(NotifyStatus.Error, passive.getNotifyStatus(notice("cancelled"), null));
        assertEquals(NotifyStatus.Cancelled, active.getNotifyStatus(notice("cancelled"), stored(ReservationState.CancelFailed)));
        assertEquals(NotifyStatus.Ignored, passive.getNotifyStatus(notice("cancelled"), stored(ReservationState.CancelFailed)));
        assertFalse(NotifyStatus.Error.isSendable());
        // failedOf maps an attempted action to its failure state: a failed Modified gives
        // ModifyFailed.
        assertEquals(ReservationState.ModifyFailed, ReservationStates.failedOf(NotifyStatus.Modified));
    }

    /**
     * "pending" is none of the statuses the strategy accepts, and it is rejected with the stored
     * object null, so the status alone decides.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownChannelStatusIsRejected() {
        new ActiveReservationNotifyStrategy<StatefulReservationObject>().getNotifyStatus(notice("pending"), null);
    }

    /**
     * A table of one row with seven null entries is refused in the constructor, so a malformed
     * table fails when the strategy is built rather than when a notice arrives.
     */
    @Test(expected = IllegalArgumentException.class)
    public void incompleteTableIsRejected() {
        new CartesianProductNotifyStrategy<StatefulReservationObject>(new NotifyStatus[][] { new NotifyStatus[7] });
    }

}
