/*
 * Contract for fetching daily rate changes for one hotel, date range, timestamp and room and plan
 * filters.
 */
package com.quasavex.nuke.common.adapter.storage3.proxy;

import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;

import java.util.List;

import org.joda.time.LocalDate;

public interface HotelDailyRateChangeService {

    DailyRateChangeRS getDailyRateChange(String hotelCode, String timestamp, LocalDate start, LocalDate end, List<String> roomTypeCodes, List<String> ratePlanCodes);
}
