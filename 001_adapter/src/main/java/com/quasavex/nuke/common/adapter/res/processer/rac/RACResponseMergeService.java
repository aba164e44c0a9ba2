/*
 * Combines several RAC replies of one kind into a single reply, with one method for booking
 * confirmations and one for cancel confirmations.
 */
package com.quasavex.nuke.common.adapter.res.processer.rac;

import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;

import java.util.List;

public interface RACResponseMergeService {
    public ReservationConfirmation mergeReservationConfirmation(List<ReservationConfirmation> list);
    public CancelConfirmation mergeCancelConfirmation(List<CancelConfirmation> list);
}
