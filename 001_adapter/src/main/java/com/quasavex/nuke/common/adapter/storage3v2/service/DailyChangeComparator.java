/*
 * Contract comparing one hotel's stored daily data, keyed by DailyRoomCategory, against cached
 * data keyed by date. The result type is chosen by the implementation, bounded by
 * IDailyChangeCompareResult.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.comparator.IDailyChangeCompareResult;

import java.util.Map;

import org.joda.time.LocalDate;

public interface DailyChangeComparator<T extends IDailyChangeCompareResult> {

    T compare(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap, Map<LocalDate, DailyCache> dailyCacheMap);

}
