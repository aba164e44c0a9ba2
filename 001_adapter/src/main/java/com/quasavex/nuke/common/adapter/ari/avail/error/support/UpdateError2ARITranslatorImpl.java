/*
 * Turns an error record back into room stays for a retry. It marks each failed category as a full
 * change and lets ARIRoomStaysTranslator build the update for the record's hotel and channel.
 */
package com.quasavex.nuke.common.adapter.ari.avail.error.support;

import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.RoomStay;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.error.domain.UpdateError;
import com.quasavex.nuke.common.adapter.ari.avail.update.ARIRoomStaysTranslator;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateError2ARITranslatorImpl implements UpdateError2ARITranslator {

    private ARIRoomStaysTranslator ariRoomStaysTranslator;

    public UpdateError2ARITranslatorImpl(ARIRoomStaysTranslator ariRoomStaysTranslator) {
        this.ariRoomStaysTranslator = ariRoomStaysTranslator;
    }

    @Override
    public List<RoomStay> translate(UpdateError updateError) {
        Set<AvailabilityRoomCategory> allErrorAvailabilityRoomCategories = updateError.getAllErrorAvailabilityRoomCategories();
        Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges = Maps.newHashMap();
        for (AvailabilityRoomCategory availabilityRoomCategory : allErrorAvailabilityRoomCategories) {
            availabilityChanges.put(availabilityRoomCategory, AvailabilityChange.All);
        }

        // When there are no failed categories it returns an empty list, and the room stays
        // translator is not called.
        if (availabilityChanges.isEmpty()) {
            return Lists.newArrayList();
        }

        // Passes the hotel code before the channel code; only the room stays of the built update
        // are returned.
        AvailabilityUpdate availabilityUpdate = ariRoomStaysTranslator.translate(updateError.getHotelCode(), availabilityChanges, updateError.getChannelCode());
        return availabilityUpdate.getRoomStays();
    }

}
