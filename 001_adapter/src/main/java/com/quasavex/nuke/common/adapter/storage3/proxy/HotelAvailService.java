/*
 * Contract for requesting availability for several hotels over one stay range and one room and
 * guest combination.
 */
package com.quasavex.nuke.common.adapter.storage3.proxy;

import com.derbysoft.dswitch.dto.hotel.avail.HotelAvailRS;

import java.util.List;

import org.joda.time.LocalDate;

public interface HotelAvailService {

    HotelAvailRS getHotelAvail(List<String> hotelCodes, LocalDate checkin, LocalDate checkout, Integer roomCount, Integer adultCount, Integer childCount);
}
