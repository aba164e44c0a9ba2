/*
 * Concrete sync for availability-status changes. It fetches an AvailStatusChangeRS for the hotel,
 * date span and last timestamp, and the base class converts, compares and stores the result.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.sync;

import com.quasavex.nuke.common.adapter.storage3v2.proxy.HotelAvailStatusChangeService;
import com.quasavex.nuke.common.adapter.storage3v2.service.ARIChangeSyncService;
import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Required;

public class AvailStatusChangeSyncService extends AbstractDailyARIChangeSyncService<AvailStatusChangeRS> implements ARIChangeSyncService {
    protected HotelAvailStatusChangeService hotelAvailStatusChangeService;

    @Override
    protected String getTimestamp(AvailStatusChangeRS changeRS) {
        // A null response yields a null timestamp instead of an exception.
        return changeRS == null ? null : changeRS.getTimestamp();
    }

    @Override
    protected AvailStatusChangeRS getStorageDailyChange(String hotelCode, String timestamp, LocalDate start, LocalDate end) {
        // The last two arguments are always passed as null.
        return hotelAvailStatusChangeService.getAvailStatusChange(hotelCode, timestamp, start, end, null, null);
    }

    @Required
    public void setHotelAvailStatusChangeService(HotelAvailStatusChangeService hotelAvailStatusChangeService) {
        this.hotelAvailStatusChangeService = hotelAvailStatusChangeService;
    }
}
