/*
 * Follows the base class's flow with daily rate changes as the source: each sync fetches a
 * DailyRateChangeRS for the hotel since the given timestamp, within start and end.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.sync;

import com.quasavex.nuke.common.adapter.storage3v2.proxy.HotelDailyRateChangeService;
import com.quasavex.nuke.common.adapter.storage3v2.service.ARIChangeSyncService;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Required;

public class DailyRateChangeSyncService extends AbstractDailyARIChangeSyncService<DailyRateChangeRS> implements ARIChangeSyncService {
    protected HotelDailyRateChangeService hotelDailyRateChangeService;

    @Override
    protected String getTimestamp(DailyRateChangeRS changeRS) {
        // Guards against a null response by returning a null timestamp rather than failing.
        return changeRS == null ? null : changeRS.getTimestamp();
    }

    @Override
    protected DailyRateChangeRS getStorageDailyChange(String hotelCode, String timestamp, LocalDate start, LocalDate end) {
        // Both trailing arguments are passed as null on every call.
        return hotelDailyRateChangeService.getDailyRateChange(hotelCode, timestamp, start, end, null, null);
    }

    @Required
    public void setHotelDailyRateChangeService(HotelDailyRateChangeService hotelDailyRateChangeService) {
        this.hotelDailyRateChangeService = hotelDailyRateChangeService;
    }
}
