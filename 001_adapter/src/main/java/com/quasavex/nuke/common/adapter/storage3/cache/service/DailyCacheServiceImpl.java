/*
 * Loads and persists per-day cache entries through DailyCacheDao and, on load, attaches the
 * hotel's fixed fees from HotelDao to each entry. loadByDateSpan indexes the fetched entries by
 * check-in date. It then passes them, with the hotel's fees grouped by rate plan code and date, to
 * fillDailyFees, which sets the matching fees on each room category value in place. Saves and
 * deletions go through the DAO one entry at a time within a single transaction per call.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.service;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3.cache.dao.DailyCacheDao;
import com.quasavex.nuke.common.adapter.storage3.cache.dao.HotelDao;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Fee;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("dailyCacheService")
public class DailyCacheServiceImpl implements DailyCacheService {

	@Autowired
	private DailyCacheDao dailyCacheDao;

	@Autowired
	private HotelDao hotelDao;

	@Override
	@Transactional(readOnly = true)
	@TraceWatch
	@PerfDuration(action = "query", target = "Mysql")
	public Map<LocalDate, DailyCache> loadByDateSpan(
			String hotelCode, LocalDate loadSince, LocalDate loadUntil) {
		Map<LocalDate, DailyCache> dailyCachesMap = Maps.newHashMap();
		List<DailyCache> caches = dailyCacheDao.find(hotelCode, loadSince,
				loadUntil);
		// Entries are keyed by check-in date; if the DAO returns two for the same date, the later
		// one replaces the earlier.
		for (DailyCache cache : caches) {
			dailyCachesMap.put(cache.getCheckIn(), cache);
		}

		// 获取酒店的固定费用
		Hotel hotel = hotelDao.getHotelByCode(hotelCode);
		// An unknown hotel code leaves the entries without added fees.
		if (hotel != null) {

			// 是否需要附加固定费用
			Map<String, SetMultimap<LocalDate, Fee>> dailyFeesGroupByRateCode = hotel
					.getDailyFees();

			fillDailyFees(dailyCachesMap, dailyFeesGroupByRateCode);
		}
		return dailyCachesMap;
	}

	// 附加固定费用
	private void fillDailyFees(Map<LocalDate, DailyCache> dailyCachesMap,
			Map<String, SetMultimap<LocalDate, Fee>> dailyFeesMap) {

		if (MapUtils.isEmpty(dailyFeesMap)) {
			return;
		}

		// For each entry, fees are looked up first by the value's rate plan code and then by the
		// entry's check-in date. A value with no matching fees keeps whatever fees it already had,
		// since setFees is called only with a non-empty set.
		for (DailyCache cache : dailyCachesMap.values()) {
			LocalDate checkIn = cache.getCheckIn();
			Map<RoomCategory, DailyCacheValue> dailyCacheValues = cache
					.getValues();
			for (Map.Entry<RoomCategory, DailyCacheValue> entry : dailyCacheValues
					.entrySet()) {
				String ratePlanCode = entry.getKey().getRatePlanCode();
				SetMultimap<LocalDate, Fee> setMultimap = dailyFeesMap
						.get(ratePlanCode);
				if (setMultimap != null && !setMultimap.isEmpty()) {
					Set<Fee> fees = setMultimap.get(checkIn);

					if (CollectionUtils.isNotEmpty(fees)) {
						entry.getValue().setFees(fees);
					}
				}
			}
		}
	}

	@Override
	@Transactional
	@TraceWatch
	@PerfDuration(action = "persist", target = "Mysql")
	public void saveOrUpdateDailyCaches(Collection<DailyCache> dailyCaches) {
		for (DailyCache dailyCache : dailyCaches) {
			dailyCacheDao.saveOrUpdate(dailyCache);
		}
	}

	/**
	 * Setters let the DAOs be injected directly instead of through field autowiring.
	 */
	public void setdailyCacheDao(DailyCacheDao dailyCacheDao) {
		this.dailyCacheDao = dailyCacheDao;
	}

	public void setHotelDao(HotelDao hotelDao) {
		this.hotelDao = hotelDao;
	}

	@Override
	@Transactional
	@PerfDuration(action = "query", target = "Mysql")
	public void clearExpired(String hotelCode, LocalDate deadline, int size) {
		// The DAO's find with a deadline and a size selects the entries to remove; each is then
		// deleted separately within this method's transaction.
		List<DailyCache> caches = dailyCacheDao.find(hotelCode, deadline,
				size);
		for (DailyCache dailyCache : caches) {
			dailyCacheDao.delete(dailyCache);
		}
	}
}
