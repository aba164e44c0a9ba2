/*
 * Declares loading a hotel's per-day cache entries for a date span, keyed by date, saving or
 * updating a batch of them, and clearing expired ones given a deadline and a size.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.service;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

public interface DailyCacheService {

	/**
	 * @param hotelCode
	 * @param loadSince
	 * @param loadUntil
	 * @return
	 */
	public Map<LocalDate, DailyCache> loadByDateSpan(String hotelCode,
			LocalDate loadSince, LocalDate loadUntil);

	/**
	 * @param dailyCaches
	 */
	public void saveOrUpdateDailyCaches(Collection<DailyCache> dailyCaches);
	
	public void clearExpired(String hotelCode, LocalDate deadline, int size);
}
