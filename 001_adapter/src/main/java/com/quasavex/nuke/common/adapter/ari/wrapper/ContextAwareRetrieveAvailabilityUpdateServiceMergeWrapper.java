/*
 * Wraps a context-aware availability retrieval service and tidies the availability updates it
 * returns. getChanges passes straight through to the delegate. getAvailabilityChange first merges
 * the room rates inside each room stay with RoomRates.merge. It then merges the room stays
 * themselves with CategoryUpdates.merge and returns the same update object, changed in place. The
 * delegate can be set through the constructor or replaced later with the setter.
 */
package com.quasavex.nuke.common.adapter.ari.wrapper;

import com.quasavex.nuke.ari.ContextAwareRetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.CategoryUpdates;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.RoomRate;
import com.quasavex.nuke.ari.model.RoomRates;
import com.quasavex.nuke.ari.model.RoomStay;
import com.quasavex.nuke.ari.model.ServiceContext;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ContextAwareRetrieveAvailabilityUpdateServiceMergeWrapper implements ContextAwareRetrieveAvailabilityUpdateService {
    private ContextAwareRetrieveAvailabilityUpdateService contextAwareRetrieveAvailabilityUpdateService;

    public ContextAwareRetrieveAvailabilityUpdateServiceMergeWrapper(ContextAwareRetrieveAvailabilityUpdateService contextAwareRetrieveAvailabilityUpdateService) {
        this.contextAwareRetrieveAvailabilityUpdateService = contextAwareRetrieveAvailabilityUpdateService;
    }

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterion, Contract contract, ServiceContext serviceContext) {
        return this.contextAwareRetrieveAvailabilityUpdateService.getChanges(retrieveChangeCriterion, contract, serviceContext);
    }

    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria criteria, Contract contract, ServiceContext serviceContext) {
        // The delegate must return a non-null update, because getRoomStays is called on it
        // directly.
        AvailabilityUpdate availabilityUpdate = this.contextAwareRetrieveAvailabilityUpdateService.getAvailabilityChange(criteria, contract, serviceContext);
        List<RoomStay> roomStays = availabilityUpdate.getRoomStays();
        // A null or empty room stay list leaves the update exactly as the delegate returned it.
        if (CollectionUtils.isNotEmpty(roomStays)) {
            for (RoomStay roomStay : roomStays) {
                List<RoomRate> roomRates = roomStay.getRoomRates();
                // Stays without rates keep their rate list as it is but still take part in the
                // stay merge below.
                if (CollectionUtils.isNotEmpty(roomRates)) {
                    List<RoomRate> mergeRoomRates = RoomRates.merge(roomRates);
                    roomStay.setRoomRates(mergeRoomRates);
                }
            }
            // The stays are merged only after their rates are merged, so CategoryUpdates.merge
            // works on stays whose rates are already combined.
            List<RoomStay> mergeRoomStays = CategoryUpdates.merge(roomStays);
            availabilityUpdate.setRoomStays(mergeRoomStays);
        }
        return availabilityUpdate;
    }

    public void setContextAwareRetrieveAvailabilityUpdateService(ContextAwareRetrieveAvailabilityUpdateService contextAwareRetrieveAvailabilityUpdateService) {
        this.contextAwareRetrieveAvailabilityUpdateService = contextAwareRetrieveAvailabilityUpdateService;
    }


}
