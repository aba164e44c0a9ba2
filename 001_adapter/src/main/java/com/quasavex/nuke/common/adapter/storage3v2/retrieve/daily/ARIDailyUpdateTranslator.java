/*
 * Declares two ways to build a hotel's DailyUpdate: from a map of per-day room category changes,
 * or from a check-in date range narrowed by room type and rate plan codes.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily;

import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public interface ARIDailyUpdateTranslator {

    DailyUpdate translate(String hotelCode, Map<DailyRoomCategory, DailyChange> dailyChanges);

    DailyUpdate translate(String hotelCode, LocalDate start, LocalDate end, Set<String> roomTypeCodes, Set<String> ratePlanCodes);
}
