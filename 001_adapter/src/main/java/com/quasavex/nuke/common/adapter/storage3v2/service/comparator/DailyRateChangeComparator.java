/*
 * Entry point for rate comparison: each compare call builds a new DailyRateChangeCompareHelper
 * from the hotel code and stored data, then delegates to it with the cache map. Because the helper
 * is created per call, no state carries over between calls.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.comparator;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.DailyChangeComparator;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;

import java.util.Map;

import org.joda.time.LocalDate;

public class DailyRateChangeComparator implements DailyChangeComparator<DailyChangeCompareResult> {
	
	@Override
	@PerfDuration(action = "compare", target = "DailyRateChange")
	public DailyChangeCompareResult compare(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap, Map<LocalDate, DailyCache> dailyCacheMap) {
		DailyRateChangeCompareHelper dailyRateChangeCompareHelper = this.createDailyRateChangeCompareHelper(hotelCode, storageDailyMap);
		return dailyRateChangeCompareHelper.compare(dailyCacheMap);
	}
	
	/**
	 * Protected factory, so a subclass can supply a different helper without changing compare.
	 */
	protected DailyRateChangeCompareHelper createDailyRateChangeCompareHelper(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap) {
		return new DailyRateChangeCompareHelper(hotelCode, storageDailyMap);
	}
	
}
