/*
 * Wraps another availability update service and keeps, per hotel and channel, an error record of
 * the room categories whose update failed. Each call forwards the update. On success, fully sent
 * categories are removed from the record; on failure, all categories of the request are added, the
 * record is saved and the throwable is rethrown. When errors remain, the record is turned back
 * into room stays, categories those stays no longer cover are dropped, and the remaining stays are
 * sent again on the executor while the caller waits. A failure of that retry is logged, not
 * thrown.
 */
package com.quasavex.nuke.common.adapter.ari.avail.error.support;

import com.quasavex.dswitch.ari.UpdateAvailabilityService;
import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.RoomRate;
import com.quasavex.dswitch.ari.model.RoomStay;
import com.quasavex.dswitch.ari.model.ServiceContext;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.error.domain.UpdateError;
import com.quasavex.nuke.common.adapter.ari.avail.error.service.UpdateErrorService;
import com.quasavex.nuke.common.adapter.ari.avail.update.ARIRoomStaysTranslator;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateAvailabilityServiceErrorHandleImpl implements UpdateAvailabilityService {

    private static final Logger logger = LoggerFactory.getLogger(UpdateAvailabilityServiceErrorHandleImpl.class);

    static final String SERVICEWARNING_ROOMTYPE_CODE = "RoomTypeCode";
    static final String SERVICEWARNING_RATEPLAN_CODE = "RatePlanCode";

    /**
     * The wrapped service that performs the actual update.
     */
    private UpdateAvailabilityService updateAvailabilityService;
    private UpdateError2ARITranslator updateError2ARITranslator;
    private UpdateErrorTranslator updateErrorTranslator;
    private UpdateErrorService updateErrorService;
    private ExecutorService executorService;

    /**
     * Full marks a room stay whose data isPartialRoomStay judges complete; only Full categories
     * are removed from the error record after a successful update.
     */
    private static enum AvailabilityStatus {
        Full,
        Partial;
    }

    @Override
    public void updateAvailability(AvailabilityUpdate availabilityUpdate, final Contract contract) {
        UpdateError updateError = doUpdateAvailability(availabilityUpdate, contract);

        if (!updateError.hasError()) {
            return;
        }

        logger.debug("retry UpdateError[{}]", updateError);

        // The record passes through updateErrorTranslator before it is turned into room stays for
        // the retry.
        UpdateError cooperatorUpdateError = updateErrorTranslator.translate(updateError);
        final List<RoomStay> roomStays = updateError2ARITranslator.translate(cooperatorUpdateError);

        // Prunes and saves the original record against the room stays just built, before deciding
        // whether to retry.
        clearExpiredCategories(updateError, roomStays);

        if (roomStays.isEmpty()) {
            return;
        }

        // Dropping these references lets the records be collected while the caller blocks on the
        // retry.
        cooperatorUpdateError = null;
        updateError = null;

        final String hotelCode = availabilityUpdate.getHotelCode();

        Runnable trackRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // The retry runs on an executor thread, so it binds a new ServiceContext and
                    // removes it in finally, leaving nothing bound to that thread after the task.
                    ServiceContext.bind(new ServiceContext());
                    // The retry goes through doUpdateAvailability, so its own outcome is recorded
                    // in the error record again.
                    doUpdateAvailability(new AvailabilityUpdate(hotelCode, roomStays), contract);
                } finally {
                    ServiceContext.remove();
                }
            }
        };
        try {
            // get makes the caller wait for the retry; the retry's failures arrive wrapped and are
            // only logged here.
            executorService.submit(trackRunnable).get();
        } catch (Exception e) {
            logger.error("retry update for hotel[" + hotelCode + "] failed", e);
        }
    }

    protected UpdateError doUpdateAvailability(AvailabilityUpdate availabilityUpdate, final Contract contract) {
        List<RoomStay> roomStays = availabilityUpdate.getRoomStays();
        String hotelCode = availabilityUpdate.getHotelCode();
        String channel = contract.getChannelCode();
        // Loads the record first, so the outcome of this request is applied to the errors already
        // stored.
        UpdateError updateError = updateErrorService.getOrCreateUpdateError(hotelCode, channel);
        Set<AvailabilityRoomCategory> allErrorAvailabilityRoomCategories = updateError.getAllErrorAvailabilityRoomCategories();

        /*
         * update availability
         */
        boolean updateSuccess = false;

        try {
            // A null or empty list skips the wrapped service and counts as success.
            if (roomStays != null && !roomStays.isEmpty()) {
                updateAvailabilityService.updateAvailability(availabilityUpdate, contract);
            }
            updateSuccess = true;
        } catch (Throwable e) {
            // On failure every category of the request joins the error set, one for each check-in
            // of each room stay; the set is then saved before the throwable is rethrown.
            Map<AvailabilityRoomCategory, AvailabilityStatus> categories = buildCategories(roomStays);
            if (updateSuccess) {
                for (Map.Entry<AvailabilityRoomCategory, AvailabilityStatus> entry : categories.entrySet()) {
                    if (AvailabilityStatus.Full.equals(entry.getValue())) {
                        allErrorAvailabilityRoomCategories.remove(entry.getKey());
                    }
                }
            } else {
                // add the whole roomStays to allErrorAvailabilityRoomCategories
                allErrorAvailabilityRoomCategories.addAll(categories.keySet());
            }

            updateError.setAllErrorAvailabilityRoomCategories(allErrorAvailabilityRoomCategories);

            updateErrorService.updateUpdateError(updateError);

            throw e;
        }
        /*
         * record the outcome: fully updated categories are cleared, the others
         * stay in the error set
         */
        Map<AvailabilityRoomCategory, AvailabilityStatus> categories = roomStays == null ? Maps.<AvailabilityRoomCategory, AvailabilityStatus> newHashMap() : buildCategories(roomStays);
        // Example: a request with a Full stay for check-ins D and D+1 and a Partial stay for D+2
        // removes the D and D+1 categories from the set, while D+2 keeps any earlier error.
        if (updateSuccess) {
            for (Map.Entry<AvailabilityRoomCategory, AvailabilityStatus> entry : categories.entrySet()) {
                if (AvailabilityStatus.Full.equals(entry.getValue())) {
                    allErrorAvailabilityRoomCategories.remove(entry.getKey());
                }
            }
        } else {
            // add the whole roomStays to allErrorAvailabilityRoomCategories
            allErrorAvailabilityRoomCategories.addAll(categories.keySet());
        }

        updateError.setAllErrorAvailabilityRoomCategories(allErrorAvailabilityRoomCategories);

        // Saved on every call, even when the set is unchanged.
        updateErrorService.updateUpdateError(updateError);

        return updateError;
    }

    /**
     * True for exactly six update warning and failure codes; any other code, null included, gives
     * false.
     */
    static boolean isUpdateFailWarning(String code) {
        return "UpdateRateWarn".equals(code) || "UpdateRoomAllotmentWarn".equals(code) || "UpdateFPLOSInventoryFail".equals(code) || "UpdateAvailabilityFail".equals(code)
                || "UpdateRateFail".equals(code) || "UpdateInventoryFail".equals(code);
    }

    /**
     * drops error categories that are not covered by the given room stays
     * 
     * @param updateError
     * 
     * @param roomStays
     */
    private void clearExpiredCategories(UpdateError updateError, List<RoomStay> roomStays) {
        // remove expired availabilityRoomCategories of this hotel
        Map<AvailabilityRoomCategory, AvailabilityStatus> categories = buildCategories(roomStays);
        Set<AvailabilityRoomCategory> allErrorAvailabilityRoomCategories = updateError.getAllErrorAvailabilityRoomCategories();
        Set<AvailabilityRoomCategory> expiredCategories = Sets.newHashSet();
        for (AvailabilityRoomCategory availabilityRoomCategory : allErrorAvailabilityRoomCategories) {
            // A stored error category counts as expired when it has no matching key among the
            // categories built from the retry's room stays.
            if (!categories.containsKey(availabilityRoomCategory)) {
                expiredCategories.add(availabilityRoomCategory);
            }
        }
        allErrorAvailabilityRoomCategories.removeAll(expiredCategories);
        updateError.setAllErrorAvailabilityRoomCategories(allErrorAvailabilityRoomCategories);

        // Saves the pruned record right away, so the pruning holds even when no retry follows.
        updateErrorService.updateUpdateError(updateError);
    }

    private Map<AvailabilityRoomCategory, AvailabilityStatus> buildCategories(List<RoomStay> roomStays) {
        Map<AvailabilityRoomCategory, AvailabilityStatus> categories = Maps.newHashMap();
        for (RoomStay roomStay : roomStays) {
            boolean isPartial = isPartialRoomStay(roomStay);
            AvailabilityStatus availabilityStatus = isPartial ? AvailabilityStatus.Partial : AvailabilityStatus.Full;
            // Adds one category per date in the stay's date span, all sharing the stay's length of
            // stay, room type and rate plan; a later stay that produces the same category
            // overwrites the earlier status.
            for (LocalDate checkIn : roomStay.getDateSpan()) {
                AvailabilityRoomCategory availabilityRoomCategory = new AvailabilityRoomCategory(checkIn, roomStay.getLengthOfStay(), roomStay.getRoomTypeCode(),
                        roomStay.getRatePlanCode());
                categories.put(availabilityRoomCategory, availabilityStatus);
            }
        }

        return categories;
    }

    private boolean isPartialRoomStay(RoomStay roomStay) {
        // A missing room count is treated as incomplete data.
        if (roomStay.getRoomCount() == null) {
            return true;
        }

        // A zero room count is treated as complete without checking the rates.
        if (roomStay.getRoomCount() == 0) {
            return false;
        }

        Set<Integer> dayPatternSet = Sets.newHashSet();
        List<RoomRate> roomRates = roomStay.getRoomRates();
        if (roomRates != null) {
            for (RoomRate roomRate : roomRates) {
                dayPatternSet.addAll(roomRate.getDays());
            }
        }
        // Complete only when the number of distinct day values across all room rates equals the
        // length of stay; example: length of stay 3 with rates covering days {1, 2} gives 2 ≠ 3,
        // so the stay is Partial.
        return roomStay.getLengthOfStay() != dayPatternSet.size();
    }

    public void setARIRoomStaysTranslator(ARIRoomStaysTranslator ariRoomStaysTranslator) {
        // Wraps the given translator; whichever of this setter and setUpdateError2ARITranslator is
        // called last decides the translator in use.
        this.updateError2ARITranslator = new UpdateError2ARITranslatorImpl(ariRoomStaysTranslator);
    }

    public void setUpdateError2ARITranslator(UpdateError2ARITranslator updateError2ARITranslator) {
        this.updateError2ARITranslator = updateError2ARITranslator;
    }

    public void setUpdateAvailabilityService(UpdateAvailabilityService updateAvailabilityService) {
        this.updateAvailabilityService = updateAvailabilityService;
    }

    public void setUpdateErrorTranslator(UpdateErrorTranslator updateErrorTranslator) {
        this.updateErrorTranslator = updateErrorTranslator;
    }

    public void setUpdateErrorService(UpdateErrorService updateErrorService) {
        this.updateErrorService = updateErrorService;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

}
