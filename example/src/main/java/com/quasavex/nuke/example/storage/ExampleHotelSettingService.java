/*
 * Gives every hotel the same settings: UTC time, stays of up to three nights, two guests per room,
 * and the single channel code EXAMPLE. Each getHotelSetting call returns a new anonymous
 * HotelSetting that keeps only the hotel code.
 */
package com.quasavex.nuke.example.storage;

import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSetting;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSettingService;

import java.util.Collections;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/** The example's hotel settings for the Storage v1 jobs: every hotel in UTC, stays up to 3 nights, 2 guests a room. */
public class ExampleHotelSettingService implements HotelSettingService {

    private Set<String> channelCodes = Collections.singleton("EXAMPLE");

    @Override
    public Set<String> listChannelCodes() {
        return channelCodes;
    }

    @Override
    public HotelSetting getHotelSetting(final String hotelCode) {
        return new HotelSetting() {
            public LocalDate getHotelLocalDate(DateTime dateTime) {
                // The instant is converted to UTC before the date is taken, so an instant at 23:30
                // in a UTC-5 zone falls on the following UTC day.
                return dateTime.withZone(DateTimeZone.UTC).toLocalDate();
            }

            public DateTime getHotelNowTime() {
                return new DateTime(DateTimeZone.UTC);
            }

            public int getAdvanceDays(LocalDate checkIn) {
                // Counts whole days from today's UTC date to the check-in date. A check-in
                // tomorrow gives 1, today gives 0, and a past date gives a negative number.
                return Days.daysBetween(getHotelLocalDate(new DateTime()), checkIn).getDays();
            }

            public String getHotelCode() {
                return hotelCode;
            }

            public String getTimeZone() {
                return "UTC";
            }

            public Integer getMaxLos() {
                return 3;
            }

            // Returns two for every room type, whatever code is passed.
            public int getMaxOccupancyByRoomTypeCode(String roomTypeCode) {
                return 2;
            }
        };
    }
}
