/*
 * Declares one call that maps a hotel code, a timestamp string, Joda check-in and check-out dates,
 * and room-type and rate-plan code lists to an AvailStatusChangeRS.
 */
package com.quasavex.nuke.common.adapter.storage3v2.proxy;

import com.derbysoft.dswitch.dto.hotel.cds.AvailStatusChangeRS;

import java.util.List;

import org.joda.time.LocalDate;

public interface HotelAvailStatusChangeService {
    AvailStatusChangeRS getAvailStatusChange(String hotelCode, String timestamp, LocalDate checkIn, 
            LocalDate checkOut, List<String> roomTypeCodes, List<String> ratePlanCodes);
}
