/*
 * Declares a lookup that returns a hotel availability response for several hotels, a stay date
 * range and room, adult and child counts.
 */
package com.quasavex.nuke.common.adapter.storage3v2.proxy;

import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailRS;

import java.util.List;

import org.joda.time.LocalDate;

public interface HotelAvailService {
    HotelAvailRS getHotelAvail(List<String> hotelCodes, LocalDate checkIn, LocalDate checkOut, Integer roomCount, Integer adultCount, Integer childCount);
}
