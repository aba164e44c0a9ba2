/*
 * Declares a calculator with two jobs. The first decides whether a stay of los nights from a
 * check-in date can be sold, given per-day restrictions and hotel settings. The second takes each
 * room category's check-in dates as a multimap, plus per-day cache entries keyed by date, and
 * returns a room count and rates for each availability key.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.service;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Restrictions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSetting;
import com.google.common.collect.SetMultimap;

import java.util.Map;

import org.joda.time.LocalDate;

public interface DailyCacheCaculator {

	/**
	 * 判断给定的日期段是否可定
	 * 
	 * @param checkIn
	 * @param los
	 * @param dailyRestrictions
	 * @param hotelSetting
	 * @return
	 */
	public boolean isAvailable(LocalDate checkIn, int los,
			Map<LocalDate, Restrictions> dailyRestrictions,
			HotelSetting hotelSetting);

	/**
	 * 计算各个类型日期段可定房数与价格
	 * 
	 * @param hotelCode
	 * @param checkIns
	 * @param dailyCaches
	 *            {日期:房型key:可用信息}
	 * @param hotelSetting
	 *            酒店信息
	 * @return
	 */
	public Map<AvailabilityRoomCategory, RoomCategoryValue> getRoomCategoryValues(
			String hotelCode, SetMultimap<RoomCategory, LocalDate> checkIns,
			Map<LocalDate, DailyCache> dailyCaches, HotelSetting hotelSetting);

}
