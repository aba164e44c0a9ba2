/*
 * Turns cached availability into RoomStay records for one hotel. Both translate methods load cache
 * entries keyed by check-in and length of stay. translateRoomStays then expands each entry into
 * one stay per room type and rate plan, using the hotel's configuration for the local today, the
 * maximum length of stay and the currency. The change-driven variant loads only the check-in days
 * named by the changes, then keeps only stays whose category has a change other than None.
 * convertToRoomRates reshapes per-occupancy daily rates into one RoomRate per night.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.server;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.OccupancyRate;
import com.quasavex.nuke.ari.model.RoomRate;
import com.quasavex.nuke.ari.model.RoomStay;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.StaySpan;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.cache.domain.AvailabilityCache;
import com.quasavex.nuke.common.adapter.ari.avail.cache.service.AvailabilityCacheService;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfiguration;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfigurationLoader;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * 默认的获取可用房态转换器 NukeARIRoomStaysTranslator.java  .
 */
public class NukeARIRoomStaysTranslatorImpl implements NukeARIRoomStaysTranslator {
	/**
	 * Loads cache entries keyed by StaySpan, either for a date range or for a set of days.
	 */
	private AvailabilityCacheService availabilityCacheService;
	private HotelConfigurationLoader hotelConfigurationLoader;

	@Override
	public AvailabilityUpdate translate(String hotelCode, LocalDate start, LocalDate end) {
		// The range goes to the cache as given. Stays before the hotel's today or above its
		// maximum length of stay are dropped during translation.
		Map<StaySpan, AvailabilityCache> availabilityCaches = availabilityCacheService.load(hotelCode, start, end);
		List<RoomStay> roomStays = translateRoomStays(hotelCode, availabilityCaches);
		return new AvailabilityUpdate(hotelCode, roomStays);
	}
	
	@Override
	public AvailabilityUpdate translate(String hotelCode, Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges) {
		// The cache is loaded for whole check-in days, so it can return categories and lengths of
		// stay that did not change. The loop below removes them by rebuilding each stay's key and
		// looking it up in the change map.
		Map<StaySpan, AvailabilityCache> availabilityCaches = loadAvailabilityCache(hotelCode, availabilityChanges);
		List<RoomStay> roomStays = translateRoomStays(hotelCode, availabilityCaches);
		List<RoomStay> validRoomStays = Lists.newArrayList();
		for (RoomStay roomStay : roomStays) {
			AvailabilityRoomCategory availabilityRoomCategory = new AvailabilityRoomCategory(roomStay.getDateSpan().getStart(), roomStay.getLengthOfStay(), roomStay.getRoomTypeCode(), roomStay.getRatePlanCode());
			AvailabilityChange availabilityChange = availabilityChanges.get(availabilityRoomCategory);
			if ((availabilityChange != null) && (!AvailabilityChange.None.equals(availabilityChange))) {
				validRoomStays.add(roomStay);
			}
		}
		return new AvailabilityUpdate(hotelCode, validRoomStays);
	}

	private List<RoomStay> translateRoomStays(String hotelCode, Map<StaySpan, AvailabilityCache> availabilityCaches) {
		HotelConfiguration hotelConfiguration = hotelConfigurationLoader.load(hotelCode);
		// Configuration is loaded once per call, and today is taken as the hotel's own local date
		// at the current instant.
		LocalDate today = hotelConfiguration.getHotelLocalDate(new DateTime());
		List<RoomStay> roomStays = Lists.newArrayList();
		for (Map.Entry<StaySpan, AvailabilityCache> entry : availabilityCaches.entrySet()) {
			StaySpan staySpan = entry.getKey();
			// A check-in equal to today is kept; only earlier days are skipped.
			if (staySpan.getCheckIn().isBefore(today)) {
				continue;
			}
			if (staySpan.getLos() > hotelConfiguration.getMaxLos()) {
				continue;
			}
			Map<RoomCategory, RoomCategoryValue> availabilities = entry.getValue().getAvailabilities();
			// Each room type and rate plan in the entry becomes at most one stay.
			for (Map.Entry<RoomCategory, RoomCategoryValue> availabilityEntry : availabilities.entrySet()) {
				String roomTypeCode = availabilityEntry.getKey().getRoomTypeCode();
				String ratePlanCode = availabilityEntry.getKey().getRatePlanCode();
				AvailabilityCache availabilityCache = availabilityCaches.get(staySpan);
				if (availabilityCache == null) {
					continue;
				}
				Map<RoomCategory, RoomCategoryValue> cacheValues = availabilityCache.getAvailabilities();
				if ((cacheValues == null) || (cacheValues.isEmpty())) {
					continue;
				}
				RoomCategory roomCategory = new RoomCategory(roomTypeCode, ratePlanCode);
				RoomCategoryValue availabilityCategoryValue = cacheValues.get(roomCategory);
				if (availabilityCategoryValue == null) {
					continue;
				}
				List<RoomRate> roomRates = convertToRoomRates(availabilityCategoryValue.getOccupancyRates(), staySpan, hotelConfiguration);
				Integer roomCount = availabilityCategoryValue.getAllotment();
				// A category with neither an allotment nor usable rates yields no stay. One with
				// only a count or only rates is kept.
				if ((roomCount == null) && (roomRates.isEmpty())) {
					continue;
				}
				RoomStay roomStay = new RoomStay();
				// The stay is a single-day span at the cache entry's check-in, with its length of
				// stay carried separately.
				roomStay.setDateSpan(DateSpan.same(availabilityCache.getCheckIn()));
				roomStay.setRoomTypeCode(roomTypeCode);
				roomStay.setRatePlanCode(ratePlanCode);
				roomStay.setRoomCount(roomCount);
				roomStay.setLengthOfStay(availabilityCache.getLos());
				roomStay.setRoomRates(roomRates);
				roomStays.add(roomStay);
			}
		}
		return roomStays;
	}

	/**
	 * Builds one RoomRate per night of the stay, losIndex 1 to los, each holding one Rate per
	 * occupancy in the hotel's currency. For a two-night stay with occupancies 1 and 2, each
	 * listing two daily rates, the result has two RoomRates, each with a one-guest and a two-guest
	 * rate.
	 */
	private List<RoomRate> convertToRoomRates(ListMultimap<Integer, Rate> occupancyRates, StaySpan staySpan, HotelConfiguration hotelConfiguration) {
		if ((occupancyRates == null) || (occupancyRates.isEmpty())) {
			return Lists.newArrayList();
		}
		Map<Integer, RoomRate> mapByLosIndex = Maps.newHashMap();
		int maxOccupancy = Collections.max(occupancyRates.keySet());
		// Occupancy 0 is used only when it is the highest key, and it produces a rate with a null
		// guest count. Otherwise counting starts at 1, and every level up to the highest must be
		// present.
		for (int occupancy = maxOccupancy == 0 ? 0 : 1; occupancy <= maxOccupancy; occupancy++) {
			List<Rate> dailyRates = occupancyRates.get(occupancy);
			// ListMultimap returns an empty list for a missing occupancy. So a gap in occupancies,
			// or a daily list of the wrong length, discards all rates for the stay.
			if (staySpan.getLos() != dailyRates.size()) {
				return Lists.newArrayList();
			}
			for (int losIndex = 1; losIndex <= staySpan.getLos(); losIndex++) {
				RoomRate roomRate = mapByLosIndex.get(losIndex);
				if (roomRate == null) {
					List<com.quasavex.nuke.ari.model.Rate> rates = Lists.newArrayList();
					OccupancyRate occupancyRate = new OccupancyRate(hotelConfiguration.getCurrencyCode(), rates);
					roomRate = new RoomRate(occupancyRate, new Integer[] { losIndex });
					mapByLosIndex.put(losIndex, roomRate);
				}
				Integer guestCount = occupancy == 0 ? null : occupancy;
				// Night losIndex uses the rate at position losIndex - 1 in that occupancy's daily
				// list.
				com.quasavex.nuke.ari.model.Rate rate = new com.quasavex.nuke.ari.model.Rate(dailyRates.get(losIndex - 1).getBeforeTax(), dailyRates.get(losIndex - 1).getAfterTax(), guestCount);
				roomRate.getOccupancyRate().putRate(rate);
			}
		}
		return Lists.newArrayList(mapByLosIndex.values());
	}

	private Map<StaySpan, AvailabilityCache> loadAvailabilityCache(String hotelCode, Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges) {
		// Only check-in days are collected, so several changed categories on one day produce a
		// single day to load.
		Set<LocalDate> days = Sets.newHashSet();
		for (AvailabilityRoomCategory availabilityKey : availabilityChanges.keySet()) {
			days.add(availabilityKey.getCheckIn());
		}
		return availabilityCacheService.load(hotelCode, days);
	}

	/**
	 * Setter injection; both setters must be called before translating.
	 */
	public void setAvailabilityCacheService(AvailabilityCacheService availabilityCacheService) {
		this.availabilityCacheService = availabilityCacheService;
	}
	
	public void setHotelConfigurationLoader(HotelConfigurationLoader hotelConfigurationLoader) {
		this.hotelConfigurationLoader = hotelConfigurationLoader;
	}
	
}
