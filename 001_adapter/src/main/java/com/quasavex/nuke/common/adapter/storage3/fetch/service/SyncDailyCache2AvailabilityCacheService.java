/*
 * Declares syncing a hotel's daily cache into the availability cache for the given room categories
 * and days, returning the resulting availability change logs.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.google.common.collect.SetMultimap;

import java.util.List;

import org.joda.time.LocalDate;

public interface SyncDailyCache2AvailabilityCacheService {

    List<AvailabilityChangeLog> sync(String hotelCode, SetMultimap<RoomCategory, LocalDate> categoryDays, String updateType);
}
