/*
 * Works out a bookable room count and per-occupancy nightly rates for each room category and
 * check-in date, for every stay from 1 night up to the hotel's maximum, using per-day cache
 * entries keyed by date. getRoomCategoryValues loops over categories, dates and stay lengths. For
 * each stay, getRoomCategoryValue collects the per-day restrictions and asks isAvailable whether
 * the stay can be sold; if so, it takes the smallest nightly room count. It then gathers rates
 * through getOccupancyRates, which extends each night's rates to the room type's maximum occupancy
 * via calcFullOccupancyRates. No state is kept between calls.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.service;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Restrictions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSetting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service("dailyCacheCaculator")
public class DailyCacheCaculatorImpl implements DailyCacheCaculator {

	/**
	 * Checks cover the los nights from checkIn, and a night with no restrictions entry imposes
	 * nothing. Each night's minimum and maximum stay limits apply to the whole stay, so a night
	 * with minLos 3 inside a 2-night stay makes it unavailable. The first failing check returns
	 * false.
	 */
	@Override
	public boolean isAvailable(LocalDate checkIn, int los,
			Map<LocalDate, Restrictions> dailyRestrictions,
			HotelSetting hotelSetting) {

		// 一、其中一天不可售
		// 最小离店天数
		// 最大离店天数
		// 最早提前天数
		// 最晚提前天数
		for (int i = 0; i < los; i++) {
			LocalDate date = checkIn.plusDays(i);
			Restrictions restrictions = dailyRestrictions.get(date);
			if (restrictions == null) {
				continue;
			}

			// 一、其中一天不可售
			if (Boolean.TRUE.equals(restrictions.getClose())) {
				return false;
			}

			// 最小离店天数 — 大于=
			Integer minLos = restrictions.getMinLos();
			if (minLos != null && los < minLos) {
				return false;
			}

			// 最大离店天数 — 小于=
			Integer maxLos = restrictions.getMaxLos();
			if (maxLos != null && los > maxLos) {
				return false;
			}

			// 最早提前天数 — 小等于
			int advanceDaysByNow = hotelSetting.getAdvanceDays(checkIn);
			Integer minAdvDay = restrictions.getMinAdvDay();
			if (minAdvDay != null && advanceDaysByNow < minAdvDay) {
				return false;
			}

			// 最晚提前天数 — 大等于
			Integer maxAdvDay = restrictions.getMaxAdvDay();
			if (maxAdvDay != null && advanceDaysByNow > maxAdvDay) {
				return false;
			}
		}

		// 不允许开始销售
		Restrictions restrictionsOfCheckIn = dailyRestrictions.get(checkIn);
		if (restrictionsOfCheckIn != null
				&& Boolean.TRUE.equals(restrictionsOfCheckIn.getCloseArrival())) {
			return false;
		}

		// 不允许结束销售
		Restrictions restrictionsOfCheckOut = dailyRestrictions.get(checkIn
				.plusDays(los));
		// The departure day is checkIn plus los, the day after the last night; toDailyRestrictions
		// collects that extra day so this check can see it.
		if (restrictionsOfCheckOut != null
				&& Boolean.TRUE.equals(restrictionsOfCheckOut
						.getCloseDeparture())) {
			return false;
		}

		// 可售
		return true;
	}

	/**
	 * Returns one date's cached per-occupancy rates for the category, or null when the date, its
	 * values or the category entry is missing.
	 */
	protected Map<Integer, Rate> getOccupancyRates(LocalDate date,
			RoomCategory roomCategory,
			Map<LocalDate, DailyCache> dailyCaches) {
		DailyCache dailyCache = dailyCaches.get(date);
		if (dailyCache != null && !MapUtils.isEmpty(dailyCache.getValues())) {
			DailyCacheValue dailyCacheValue = dailyCache.getValues().get(
					roomCategory);
			if (dailyCacheValue == null) {
				return null;
			}
			return dailyCacheValue.getOccupRates();
		}
		return null;
	}

	/**
	 * 按最大入住人数补充超出已有人数的价格：最高人数价格 + 额外成人金额 * 超出人数。
	 * 
	 * @param occupRates
	 * @param extraAdultAmt
	 * @param extraChildAmt
	 * @param maxOccupancy
	 * @return
	 */
	protected Map<Integer, Rate> calcFullOccupancyRates(
			Map<Integer, Rate> occupRates, BigDecimal extraAdultAmt,
			BigDecimal extraChildAmt, int maxOccupancy) {

		// No cached rates gives an empty map, so that night adds no rates to the stay.
		if (MapUtils.isEmpty(occupRates)) {
			return Maps.newHashMap();
		}

		Map<Integer, Rate> fullOccupancyRates = Maps.newHashMap(occupRates);
		// Extra occupancies are priced from the largest cached one. Example: top key 2 at 120
		// before tax and 132 after, with extraAdultAmt 30 and maxOccupancy 4, adds key 3 at
		// 150/162 and key 4 at 180/192; the same surcharge goes on both amounts. A null surcharge
		// counts as zero and a null amount stays null. If maxOccupancy is not above the top key,
		// the copy is returned as is.
		int max = Collections.max(occupRates.keySet());
		Rate maxOccupRate = occupRates.get(max);
		if (maxOccupancy > max) {
			for (int extraAdult = 1; extraAdult <= maxOccupancy - max; extraAdult++) {

				// 未设置，默认为0
				if (extraAdultAmt == null) {
					extraAdultAmt = BigDecimal.ZERO;
				}

				// 冗余金额 = 冗余成人数金额 * 冗余数量
				BigDecimal extraAmt = extraAdultAmt.multiply(new BigDecimal(
						extraAdult));

				// 基础成人数金额 + 冗余金额
				BigDecimal amountBeforeTax = null;
				if (maxOccupRate.getBeforeTax() != null) {
					amountBeforeTax = maxOccupRate.getBeforeTax().add(extraAmt);
				}
				BigDecimal amountAfterTax = null;
				if (maxOccupRate.getAfterTax() != null) {
					amountAfterTax = maxOccupRate.getAfterTax().add(extraAmt);
				}
				fullOccupancyRates.put(max + extraAdult, new Rate(
						amountBeforeTax, amountAfterTax));
			}
		}

		return fullOccupancyRates;
	}

	/**
	 * Nights are added in date order, so each occupancy's list holds the rates of the nights that
	 * have it, in date order. A night lacking a cache entry, values or this category returns null
	 * for the whole stay, which makes getRoomCategoryValue drop it.
	 */
	protected ListMultimap<Integer, Rate> getOccupancyRates(
			LocalDate checkIn, int los, RoomCategory roomCategory,
			int maxOccupancy, Map<LocalDate, DailyCache> dailyCaches) {

		// 入住人数 : 各日期的占用房费
		ListMultimap<Integer, Rate> occupancyRates = ArrayListMultimap.create();
		for (int i = 0; i < los; i++) {
			LocalDate date = checkIn.plusDays(i);
			DailyCache dailyCache = dailyCaches.get(date);
			if (dailyCache == null || MapUtils.isEmpty(dailyCache.getValues())) {
				return null;
			}
			DailyCacheValue dailyCacheValue = dailyCache.getValues().get(
					roomCategory);
			if (dailyCacheValue == null) {
				return null;
			}

			// 计算冗余入住人数金额
			Map<Integer, Rate> fullOccupancyRates = calcFullOccupancyRates(
					dailyCacheValue.getOccupRates(),
					dailyCacheValue.getExtraAdultAmt(),
					dailyCacheValue.getExtraChildAmt(), maxOccupancy);

			for (Map.Entry<Integer, Rate> entry : fullOccupancyRates.entrySet()) {
				occupancyRates.put(entry.getKey(), entry.getValue());
			}
		}

		return occupancyRates;
	}

	/**
	 * 获取每一天的限制。
	 * 
	 * @param checkIn
	 * @param los
	 * @param roomCategory
	 * @param dailyCaches
	 * @return
	 */
	protected Map<LocalDate, Restrictions> toDailyRestrictions(LocalDate checkIn, int los,
			RoomCategory roomCategory, Map<LocalDate, DailyCache> dailyCaches) {
		Map<LocalDate, Restrictions> dailyRestrictions = Maps.newHashMap();
		// Runs to los inclusive so the departure day's restrictions are collected for the
		// closed-to-departure check. Days without a cache entry for the category are left out,
		// which isAvailable treats as unrestricted.
		for (int i = 0; i <= los; i++) {
			LocalDate date = checkIn.plusDays(i);
			DailyCache dailyCache = dailyCaches.get(date);
			if (dailyCache == null || MapUtils.isEmpty(dailyCache.getValues())) {
				continue;
			}

			DailyCacheValue dailyCacheValue = dailyCache.getValues()
					.get(roomCategory);
			if (dailyCacheValue != null) {
				dailyRestrictions.put(date, dailyCacheValue.getRestrictions());
			}
		}

		return dailyRestrictions;
	}

	/**
	 * 
	 * OTA要取每一天的可定房数的最小值。
	 * 
	 * @param checkIn
	 * @param los
	 * @param roomCategory
	 * @param dailyCaches
	 * @return
	 */
	protected Map<LocalDate, Integer> toDailyRooms(LocalDate checkIn, int los,
			RoomCategory roomCategory, Map<LocalDate, DailyCache> dailyCaches) {
		Map<LocalDate, Integer> dailyRooms = Maps.newHashMap();
		// Only the los nights count, not the departure day. A night with no cache is skipped,
		// while a cached night lacking the category, or with a null room count, counts as 0, which
		// then wins the minimum.
		for (int i = 0; i < los; i++) {
			LocalDate date = checkIn.plusDays(i);
			DailyCache dailyCache = dailyCaches.get(date);
			if (dailyCache == null || MapUtils.isEmpty(dailyCache.getValues())) {
				continue;
			}

			DailyCacheValue dailyCacheValue = dailyCache.getValues()
					.get(roomCategory);
			if (dailyCacheValue != null) {
				Integer roomCount = dailyCacheValue.getRoomCount();
				dailyRooms.put(date, roomCount == null ? 0 : roomCount);
			} else {
				dailyRooms.put(date, 0);
			}
		}
		return dailyRooms;
	}

	protected RoomCategoryValue getRoomCategoryValue(LocalDate checkIn,
			int los, RoomCategory roomCategory, int maxOccupancy,
			Map<LocalDate, DailyCache> dailyCaches, HotelSetting hotelSetting) {

		Map<LocalDate, Restrictions> dailyRestrictions = toDailyRestrictions(checkIn, los,
				roomCategory, dailyCaches);

		// 判断能否可售
		boolean isAvailable = isAvailable(checkIn, los, dailyRestrictions, hotelSetting);
		// A stay that fails isAvailable keeps 0 rooms but is still returned with its rates;
		// otherwise the smallest nightly count is used, so nights with 5, 2 and 7 rooms give 2.
		int roomCount = 0;
		if (isAvailable) {
			
			// 获取所有天的房间数，并求最少的值
			Map<LocalDate, Integer> dailyRooms = toDailyRooms(checkIn, los,
					roomCategory, dailyCaches);

			if (CollectionUtils.isNotEmpty(dailyRooms.values())) {
				roomCount = Collections.min(dailyRooms.values());
			}
		}

		// 获取每一天的入住者价格(加上冗余价格)
		ListMultimap<Integer, Rate> occupancyRates = getOccupancyRates(checkIn,
				los, roomCategory, maxOccupancy, dailyCaches);

		// A stay missing rates for any night is left out whatever its availability.
		if (occupancyRates == null || occupancyRates.isEmpty()) {
			return null;
		}
		
		return new RoomCategoryValue(roomCount, occupancyRates);
	}

	@Override
	public Map<AvailabilityRoomCategory, RoomCategoryValue> getRoomCategoryValues(
			String hotelCode,
			SetMultimap<RoomCategory, LocalDate> categoryDays,
			Map<LocalDate, DailyCache> dailyCaches, HotelSetting hotelSetting) {

		Map<AvailabilityRoomCategory, RoomCategoryValue> roomCategoryValues = Maps
				.newHashMap();

		// 最大离店天数
		int maxLOS = hotelSetting.getMaxLos();

		for (RoomCategory roomCategory : categoryDays.keySet()) {

			Set<LocalDate> checkIns = categoryDays.get(roomCategory);
			for (LocalDate checkIn : checkIns) {

				DailyCache dailyCache = dailyCaches.get(checkIn);
				// Check-in dates with no cached entry for this category are skipped before any
				// stay length is tried.
				if (dailyCache == null || MapUtils.isEmpty(dailyCache.getValues())) {
					continue;
				}

				DailyCacheValue dailyCacheValue = dailyCache.getValues().get(roomCategory);
				if (dailyCacheValue == null) {
					continue;
				}

				// 最大入住人数
				int maxOccupancy = hotelSetting
						.getMaxOccupancyByRoomTypeCode(roomCategory
								.getRoomTypeCode());

				// Each stay length is computed on its own, so one check-in date can yield up to
				// maxLOS result entries.
				for (int los = 1; los <= maxLOS; los++) {

					RoomCategoryValue roomCategoryValue = getRoomCategoryValue(
							checkIn, los, roomCategory, maxOccupancy,
							dailyCaches, hotelSetting);
					if (roomCategoryValue != null) {
						AvailabilityRoomCategory availabilityKey = new AvailabilityRoomCategory(
								checkIn, los, roomCategory.getRoomTypeCode(),
								roomCategory.getRatePlanCode());
						roomCategoryValues.put(availabilityKey,
								roomCategoryValue);
					}
				}
			}
		}

		return roomCategoryValues;
	}
}
