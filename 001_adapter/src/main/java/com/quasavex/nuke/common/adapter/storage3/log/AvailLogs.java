/*
 * Writes one pipe-separated info line per availability change to a logger named after the hotel
 * code. The nine-argument log is the core: it returns at once unless info is enabled for that
 * hotel, then formats hotel, room type, rate plan, check-in, length of stay, guest count, change
 * type and message into eight columns. The other overloads build a "changed from [old] to [new]"
 * message and delegate, taking room type, rate plan and check-in from a DailyRoomCategory where
 * one is given. logOccupRatesChange compares two guest-count maps and writes one line per count
 * whose rate differs.
 */
package com.quasavex.nuke.common.adapter.storage3.log;

import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Fee;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members and is used without instances.
 */
public abstract class AvailLogs {

    /**
     * Written in place of any missing field, so the first six columns are never blank or null.
     */
    private static final String EMPTY = "-";

    /**
     * The first four columns go through emptyIfNull and the stay and guest columns are pre-built
     * strings, so those never print as null; type and message are passed as given.
     */
    private static final String LOG_PATTERN = "{0} | {1} | {2} | {3} | {4} | {5} | {6} | {7}";//hotelCode | roomTypeCode | ratePlanCode | checkIn | los | guestCount | type | message

    /**
     * The rate helpers in this class all write RATE_CHANGE_TYPE in the type column.
     */
    public static final String RATE_CHANGE_TYPE = "RateChange";
    public static final String RESTRICTION_CHANGE_TYPE = "RestrictionChange";
    public static final String INVENTORY_CHANGE_TYPE = "InventoryChange";

    /**
     * Each hotel gets its own logger name, so the level can be set per hotel; a null code gives
     * the name hotel.AvailLog.null.
     */
    public static Logger getAvailChangeLog(String hotelCode) {
        return LoggerFactory.getLogger("hotel.AvailLog." + hotelCode);
    }

    public static boolean isInfoEnabled(String hotelCode) {
        return getAvailChangeLog(hotelCode).isInfoEnabled();
    }

    /**
     * Example: hotel H1, room KING, plan BAR, no check-in, los 3, adult 2, child 1, type
     * RateChange and message m give "H1 | KING | BAR | - | 3N | 2A | RateChange | m".
     */
    public static void log(String hotelCode,
                           String roomTypeCode,
                           String ratePlanCode,
                           LocalDate checkIn,
                           Integer los,
                           Integer adult,
                           Integer child,
                           String type,
                           String message) {
        Logger changeLog = getAvailChangeLog(hotelCode);
        // Skips all string building when info is off for this hotel.
        if (!changeLog.isInfoEnabled()) {
            return;
        }

        // Adults take precedence: with both counts set only the adult count is shown, and the
        // child count appears only when adult is null.
        String guestCountString = EMPTY;
        if (adult != null) {
            guestCountString = adult.toString() + "A";
        } else if (child != null) {
            guestCountString = child.toString() + "C";
        }

        String losString = EMPTY;
        // Built with toString rather than left to MessageFormat, which would apply locale number
        // grouping to an Integer, e.g. 1000 as 1,000.
        if (los != null) {
            losString = los.toString() + "N";
        }

        String logMessage = MessageFormat.format(LOG_PATTERN,
                emptyIfNull(hotelCode),
                emptyIfNull(roomTypeCode),
                emptyIfNull(ratePlanCode),
                emptyIfNull(checkIn),
                losString,
                guestCountString,
                type,
                message);

        changeLog.info(logMessage);
    }

    public static void log(String hotelCode,
                           String roomTypeCode,
                           String ratePlanCode,
                           LocalDate checkIn,
                           Integer los,
                           Integer adult,
                           Integer child,
                           String type,
                           Object oldValue,
                           Object newValue) {
        // Passes an empty message, so the message column starts with " changed from".
        log(hotelCode, roomTypeCode, ratePlanCode, checkIn, los, adult, child, type, oldValue, newValue, "");
    }

    public static void log(String hotelCode,
                           String roomTypeCode,
                           String ratePlanCode,
                           LocalDate checkIn,
                           Integer los,
                           Integer adult,
                           Integer child,
                           String type,
                           Object oldValue,
                           Object newValue,
                           String message) {
        // A null message becomes empty. MessageFormat prints a null value as null and formats
        // Number values with the locale's NumberFormat, so message ExtraChildRate with old 10 and
        // new 12 gives "ExtraChildRate changed from [10] to [12]", and a BigDecimal 1234.5 shows
        // as 1,234.5 in an English locale.
        log(hotelCode, roomTypeCode, ratePlanCode, checkIn, los, adult, child, type, (message == null ? "" : message) + MessageFormat.format(" changed from [{0}] to [{1}]", oldValue, newValue));
    }

    public static void log(String hotelCode,
                           DailyRoomCategory dailyRoomCategory,
                           String type,
                           Object oldValue,
                           Object newValue,
                           String message) {
        // Length of stay and both guest counts are null, so those columns show "-";
        // dailyRoomCategory must not be null.
        log(hotelCode, dailyRoomCategory.getRoomTypeCode(), dailyRoomCategory.getRatePlanCode(),
                dailyRoomCategory.getCheckIn(), null, null, null, type, (message == null ? "" : message) + MessageFormat.format(" changed from [{0}] to [{1}]", oldValue, newValue));
    }

    public static void logExtraChildRateChange(String hotelCode,
                                               DailyRoomCategory dailyRoomCategory,
                                               BigDecimal oldValue,
                                               BigDecimal newValue) {
        // Label ExtraChildRate becomes the message prefix, e.g. "ExtraChildRate changed from [5]
        // to [8]".
        log(hotelCode, dailyRoomCategory, RATE_CHANGE_TYPE, oldValue, newValue, "ExtraChildRate");
    }

    public static void logExtraAdultRateChange(String hotelCode,
                                               DailyRoomCategory dailyRoomCategory,
                                               BigDecimal oldValue,
                                               BigDecimal newValue) {
        log(hotelCode, dailyRoomCategory, RATE_CHANGE_TYPE, oldValue, newValue, "ExtraAdultRate");
    }


    /**
     * The sets print through their toString, so each Fee's own toString decides what the line
     * shows.
     */
    public static void logFeeChange(String hotelCode,
                                    DailyRoomCategory dailyRoomCategory,
                                    Set<Fee> oldValue,
                                    Set<Fee> newValue) {
        log(hotelCode, dailyRoomCategory, RATE_CHANGE_TYPE, oldValue, newValue, "Fee");
    }

    /**
     * Example: old {1: r1, 2: r2} and new {2: r2, 3: r3} give keys {1, 2, 3}; count 1 logs r1 to
     * null, count 3 logs null to r3, and count 2 is skipped because its rates are equal.
     */
    public static void logOccupRatesChange(String hotelCode,
                                           DailyRoomCategory dailyRoomCategory,
                                           Map<Integer, Rate> oldValue,
                                           Map<Integer, Rate> newValue) {
        // Nothing to compare when both maps are absent.
        if (oldValue == null && newValue == null) {
            return;
        }

        // Checked before the key union is built, so a disabled hotel costs no map work.
        if (!isInfoEnabled(hotelCode)) {
            return;
        }

        String roomTypeCode = dailyRoomCategory.getRoomTypeCode();
        String ratePlanCode = dailyRoomCategory.getRatePlanCode();
        LocalDate checkIn = dailyRoomCategory.getCheckIn();

        Set<Integer> guestCounts = Sets.newHashSet();

        // Null maps become empty so get returns null for their keys and both sides compare the
        // same way.
        if (oldValue == null) {
            oldValue = Maps.newHashMap();
        }

        if (newValue == null) {
            newValue = Maps.newHashMap();
        }

        guestCounts.addAll(oldValue.keySet());
        guestCounts.addAll(newValue.keySet());

        for (Integer guestCount : guestCounts) {
            // ObjectUtils.equals is null-safe: a key missing on one side is logged unless the
            // other side maps it to null.
            if (!ObjectUtils.equals(oldValue.get(guestCount), newValue.get(guestCount))) {
                // The guest count goes in the adult slot, so it prints as e.g. 2A with OccupRate
                // as the message prefix.
                log(hotelCode, roomTypeCode, ratePlanCode, checkIn, null, guestCount, null, RATE_CHANGE_TYPE, oldValue.get(guestCount), newValue.get(guestCount), "OccupRate");
            }
        }

    }

    public static String emptyIfNull(Object object) {
        // Returns "-" for null, otherwise the object's toString.
        return object == null ? EMPTY : object.toString();
    }

    public static void main(String[] args) {
        // Prints what MessageFormat makes of a null argument: "from [null] to [1]".
        String format = MessageFormat.format("from [{0}] to [{1}]", null, "1");
        System.out.println(format);
    }

}
