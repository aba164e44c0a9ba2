package com.quasavex.nuke.common.adapter.storage3v2.cache.service;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Results are keyed by date, so at most one cache per day of a hotel comes back.
 */
public interface DailyCacheService {

	/**
	 * @return the caches of the hotel from start to end (both inclusive) by date
	 */
	Map<LocalDate, DailyCache> loadByDateSpan(String hotelCode, LocalDate start, LocalDate end);

	void saveOrUpdate(Collection<DailyCache> dailyCaches);
}
