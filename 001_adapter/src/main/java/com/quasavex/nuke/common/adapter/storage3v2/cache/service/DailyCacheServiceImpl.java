/*
 * Transactional service around the daily cache repository. loadByDateSpan reads the caches of one
 * hotel into a map keyed by date, which is the shape that DailyRateChangeCompareHelper.compare
 * takes. saveOrUpdate writes a collection of caches back.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.service;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.repository.DailyCacheRepository;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DailyCacheServiceImpl implements DailyCacheService {

	private DailyCacheRepository dailyCacheRepository;

	@Override
	@Transactional(readOnly = true)
	@PerfDuration(action = "query", target = "Mysql")
	public Map<LocalDate, DailyCache> loadByDateSpan(String hotelCode, LocalDate start, LocalDate end) {
		// Keyed by date only, because every row returned belongs to the one hotel code. If two
		// rows share a date, the later one replaces the earlier.
		Map<LocalDate, DailyCache> dailyCaches = Maps.newHashMap();
		for (DailyCache dailyCache : dailyCacheRepository.find(hotelCode, start, end)) {
			dailyCaches.put(dailyCache.getDate(), dailyCache);
		}
		return dailyCaches;
	}

	/**
	 * All caches are written in one transaction, so a runtime exception on one rolls back the
	 * whole batch under Spring's default rules. A null collection throws NullPointerException.
	 */
	@Override
	@Transactional
	@PerfDuration(action = "persist", target = "Mysql")
	public void saveOrUpdate(Collection<DailyCache> dailyCaches) {
		for (DailyCache dailyCache : dailyCaches) {
			dailyCacheRepository.saveOrUpdate(dailyCache);
		}
	}

	@Autowired
	public void setDailyCacheRepository(DailyCacheRepository dailyCacheRepository) {
		this.dailyCacheRepository = dailyCacheRepository;
	}
}
