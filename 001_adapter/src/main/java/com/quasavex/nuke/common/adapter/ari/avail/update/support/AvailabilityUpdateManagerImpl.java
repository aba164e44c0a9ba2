/*
 * Sends one availability update task out through UpdateAvailabilityService. It copies the change
 * map from the task's change log, replacing every value with All when the task's update type is
 * "All". The translator turns the copy into room stays for the task's hotel, those room stays are
 * replaced by CategoryUpdates.merge's result, and the update is sent under a contract built from
 * the task's channel code and the configured supplier code. The translator, service and supplier
 * code are set through setters and must be in place before submitUpdate.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.support;

import com.quasavex.dswitch.ari.UpdateAvailabilityService;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.CategoryUpdates;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.update.ARIRoomStaysTranslator;
import com.quasavex.nuke.common.adapter.ari.avail.update.domain.UpdateAvailabilityTask;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.google.common.collect.Maps;

import java.util.Map;

public class AvailabilityUpdateManagerImpl implements AvailabilityUpdateManager {

    public final static String CONFIG_KEY = "Update.SupplierCode";

    private ARIRoomStaysTranslator ariUpdateRoomStaysTranslator;

    private UpdateAvailabilityService updateAvailabilityService;

    private String supplierCode;

    @Override
    public void submitUpdate(UpdateAvailabilityTask updateAvailabilityTask) {
        Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges2Update = Maps.newHashMap();
        Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges = updateAvailabilityTask
                .getAvailabilityChangeLog().getAvailabilityChanges();
        for (Map.Entry<AvailabilityRoomCategory, AvailabilityChange> entry : availabilityChanges.entrySet()) {
            // The match is exact and case-sensitive, so "all" or a null type keeps the logged
            // values; under "All" a logged None becomes All, so the translator no longer skips it.
            if ("All".equals(updateAvailabilityTask.getUpdateType())) {
                availabilityChanges2Update.put(entry.getKey(), AvailabilityChange.All);
            } else {
                availabilityChanges2Update.put(entry.getKey(), entry.getValue());
            }
        }
        availabilityChanges = null;

        // The translator reads room counts and rates from the cache, so the change values here
        // only decide which categories are kept.
        AvailabilityUpdate availabilityUpdate = ariUpdateRoomStaysTranslator.translate(
                updateAvailabilityTask.getHotelCode(), availabilityChanges2Update,
                updateAvailabilityTask.getChannelCode());
        availabilityUpdate.setRoomStays(CategoryUpdates.merge(availabilityUpdate.getRoomStays()));
        
        Contract contract = new Contract(updateAvailabilityTask.getChannelCode(), supplierCode);
        updateAvailabilityService.updateAvailability(availabilityUpdate, contract);
    }

    @Config(CONFIG_KEY)
    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public void setAriUpdateRoomStaysTranslator(ARIRoomStaysTranslator ariUpdateRoomStaysTranslator) {
        this.ariUpdateRoomStaysTranslator = ariUpdateRoomStaysTranslator;
    }

    public void setUpdateAvailabilityService(UpdateAvailabilityService updateAvailabilityService) {
        this.updateAvailabilityService = updateAvailabilityService;
    }
}
