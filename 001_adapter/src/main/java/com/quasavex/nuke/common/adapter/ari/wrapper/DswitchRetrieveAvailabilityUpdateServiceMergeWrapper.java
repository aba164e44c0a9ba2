/*
 * Gives the same merge step as the context-aware wrapper, but for the dswitch availability service
 * and its model types, and with no service context. getChanges is passed straight through.
 * getAvailabilityChange merges the rates inside each room stay and then merges the stays, changing
 * the delegate's result in place.
 */
package com.quasavex.nuke.common.adapter.ari.wrapper;

import com.quasavex.dswitch.ari.RetrieveAvailabilityUpdateService;
import com.quasavex.dswitch.ari.model.ARIChange;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.CategoryUpdates;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RetrieveChangeCriteria;
import com.quasavex.dswitch.ari.model.RoomRate;
import com.quasavex.dswitch.ari.model.RoomRates;
import com.quasavex.dswitch.ari.model.RoomStay;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class DswitchRetrieveAvailabilityUpdateServiceMergeWrapper implements RetrieveAvailabilityUpdateService {
    private RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService;

    public DswitchRetrieveAvailabilityUpdateServiceMergeWrapper(RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }

    @Override
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> retrieveChangeCriterias, Contract contract) {
        return this.retrieveAvailabilityUpdateService.getChanges(retrieveChangeCriterias, contract);
    }

    @Override
    public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria retrieveChangeCriteria, Contract contract) {
        // The delegate's result must be non-null, because its room stays are read at once.
        AvailabilityUpdate availabilityUpdate = this.retrieveAvailabilityUpdateService.getAvailabilityChange(retrieveChangeCriteria, contract);
        List<RoomStay> roomStays = availabilityUpdate.getRoomStays();
        // A null or empty room stay list returns the update untouched.
        if (CollectionUtils.isNotEmpty(roomStays)) {
            for (RoomStay roomStay : roomStays) {
                List<RoomRate> roomRates = roomStay.getRoomRates();
                if (CollectionUtils.isNotEmpty(roomRates)) {
                    List<RoomRate> mergeRoomRates = RoomRates.merge(roomRates);
                    roomStay.setRoomRates(mergeRoomRates);
                }
            }
            // Rates are merged first so that the stay merge sees each stay's combined rates.
            List<RoomStay> mergeRoomStays = CategoryUpdates.merge(roomStays);
            availabilityUpdate.setRoomStays(mergeRoomStays);
        }
        return availabilityUpdate;
    }

    public void setRetrieveAvailabilityUpdateService(RetrieveAvailabilityUpdateService retrieveAvailabilityUpdateService) {
        this.retrieveAvailabilityUpdateService = retrieveAvailabilityUpdateService;
    }


}
