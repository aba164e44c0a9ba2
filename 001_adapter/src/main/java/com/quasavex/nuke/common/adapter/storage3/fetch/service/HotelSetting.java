/*
 * Per-hotel settings: hotel-local date and time, advance days for a check-in, code, time zone,
 * maximum stay, and maximum occupancy per room type.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface HotelSetting {

    LocalDate getHotelLocalDate(DateTime dateTime);

    DateTime getHotelNowTime();

    int getAdvanceDays(LocalDate checkIn);

    String getHotelCode();

    String getTimeZone();

    Integer getMaxLos();

    int getMaxOccupancyByRoomTypeCode(String roomTypeCode);
}
