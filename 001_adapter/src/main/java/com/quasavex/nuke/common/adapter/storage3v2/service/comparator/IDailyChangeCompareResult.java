package com.quasavex.nuke.common.adapter.storage3v2.service.comparator;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.storage3v2.DailyLog;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What comparing Storage dailies with the daily caches found: the caches to save,
 * the changes to log and the log lines.
 */
public interface IDailyChangeCompareResult {

	Set<DailyCache> getChangedCaches();

	Map<DailyRoomCategory, DailyChange> getDailyChanges();

	List<DailyLog> getDailyLogs();
}
