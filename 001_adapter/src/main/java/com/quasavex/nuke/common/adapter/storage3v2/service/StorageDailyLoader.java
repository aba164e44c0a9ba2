/*
 * Contract loading one hotel's StorageDaily values keyed by DailyRoomCategory for the dates
 * between startDate and endDate.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;

import java.util.Map;

import org.joda.time.LocalDate;

public interface StorageDailyLoader {

    Map<DailyRoomCategory, StorageDaily> load(String hotelCode, LocalDate startDate, LocalDate endDate);

}
