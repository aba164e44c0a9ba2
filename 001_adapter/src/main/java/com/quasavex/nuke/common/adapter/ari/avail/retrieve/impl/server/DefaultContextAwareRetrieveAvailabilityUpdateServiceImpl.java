/*
 * Serves availability requests for one hotel and change summaries for many hotels, using an
 * availability change log and a room stay translator backed by the cache. For any request type
 * other than "Change", getAvailabilityChange asks the translator for every room stay in the date
 * span and filters them against the criteria. For "Change" it reads the log since the given point,
 * narrows the changes by the criteria, translates only those categories and trims each stay to the
 * kind of change. getChanges reads the log for all hotels at once and reports each hotel's changed
 * check-in range.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.server;

import com.quasavex.nuke.ari.ContextAwareRetrieveAvailabilityUpdateService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.RoomStay;
import com.quasavex.nuke.ari.model.ServiceContext;
import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.service.AvailabilityChangeLogService;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;

/**
 * 默认ContextAwareRetrieveAvailabilityUpdateService的实现类
 */
public class DefaultContextAwareRetrieveAvailabilityUpdateServiceImpl implements ContextAwareRetrieveAvailabilityUpdateService {
	/**
	 * Gives, per hotel, a map from room category to change kind, read from the log since a given
	 * since value.
	 */
	private AvailabilityChangeLogService availabilityChangeLogService;
	private NukeARIRoomStaysTranslator ariRoomStaysTranslator;
	
	/**
	 * A type other than "Change", including null because the literal is compared first, returns a
	 * full snapshot. Avail and Close are handled later in filterRoomStaysByCriteria. An empty
	 * change set or an empty translation yields an update with no room stays rather than null.
	 */
	@Override
	public AvailabilityUpdate getAvailabilityChange(RetrieveChangeCriteria criteria, Contract contract, ServiceContext serviceContext) {
		String hotelCode = criteria.getHotelCode();
		if (!"Change".equals(criteria.getType())) {
			AvailabilityUpdate availabilityUpdateFromCache = ariRoomStaysTranslator.translate(hotelCode, criteria.getDateSpan().getStart(), criteria.getDateSpan().getEnd());
			List<RoomStay> roomStays = availabilityUpdateFromCache.getRoomStays();
			roomStays = filterRoomStaysByCriteria(roomStays, criteria);
			availabilityUpdateFromCache.setRoomStays(roomStays);
			return availabilityUpdateFromCache;
		}
		// The log is queried with a single-entry map, so the batch lookup serves this single-hotel
		// case too. A hotel absent from the result gives null, which falls through to the empty
		// update below.
		Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> changes = availabilityChangeLogService.findChanges(
			ImmutableMap.of(
				hotelCode, criteria.getSince()
			)
		);
		Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges = changes.get(hotelCode);
		// Filtering is skipped for a null or empty map, which goes straight to the empty result.
		if (MapUtils.isNotEmpty(availabilityChanges)) {
			availabilityChanges = filterByCriteria(availabilityChanges, criteria);
		}
		if (MapUtils.isEmpty(availabilityChanges)) {
			return new AvailabilityUpdate(hotelCode, new RoomStay[0]);
		}
		AvailabilityUpdate availabilityUpdateFromCache =  ariRoomStaysTranslator.translate(hotelCode, availabilityChanges);
		List<RoomStay> roomStays = availabilityUpdateFromCache.getRoomStays();
		if (CollectionUtils.isEmpty(roomStays)) {
			return new AvailabilityUpdate(hotelCode, new RoomStay[0]);
		}
		// The translator already dropped categories with no change or with None. This step also
		// strips the part of each stay that did not change.
		roomStays = filterRoomStaysByAvailabilityChanges(roomStays, availabilityChanges, criteria.getType());
		availabilityUpdateFromCache.setRoomStays(roomStays);
		return availabilityUpdateFromCache;
	}
	
	/**
	 * Keeps snapshot stays that match the criteria's length of stay, rate plan, room type and date
	 * span. Type "Avail" keeps only stays with more than zero rooms, and "Close" keeps only stays
	 * with zero or fewer. If request categories are given without "Inventory", the room count is
	 * set to null; without "Rate", the rates are emptied. Both changes are made on the passed-in
	 * RoomStay objects themselves.
	 */
	private List<RoomStay> filterRoomStaysByCriteria(List<RoomStay> roomStays, RetrieveChangeCriteria criteria) {
		String type = criteria.getType();
		Set<String> requestCategories = criteria.getRequestCategories();
		boolean isReturnAllotment = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Inventory");
		boolean isReturnRate = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Rate");
		List<RoomStay> filterRoomStays = Lists.newArrayList();
		for (RoomStay roomStay : roomStays) {
			// A key is rebuilt from the stay so the same check used for change-log keys applies
			// here.
			AvailabilityRoomCategory availabilityRoomCategory = 
				new AvailabilityRoomCategory(
					roomStay.getDateSpan().getStart(), 
					roomStay.getLengthOfStay(), 
					roomStay.getRoomTypeCode(), 
					roomStay.getRatePlanCode());
			
			if (isInvalidAvailabilityRoomCategory(availabilityRoomCategory, criteria)) {
				continue;
			}
			
			if ("Avail".equals(type) && roomStay.getRoomCount() <= 0) {
				continue;
			}

			if ("Close".equals(type) && roomStay.getRoomCount() > 0) {
				continue;
			}
			
			if (! isReturnAllotment) {
				roomStay.setRoomCount(null);
			}
			
			if (! isReturnRate) {
				roomStay.setRoomRates(Lists.newArrayList());
			}
			
			filterRoomStays.add(roomStay);
		}
		return filterRoomStays;
	}

	/**
	 * Returns true when the category falls outside any non-empty length-of-stay, rate plan or room
	 * type set in the criteria; a null or empty set places no limit. The check-in must lie in the
	 * date span with both ends included, so a span from day 1 to day 1 accepts only day 1
	 * check-ins.
	 */
	private boolean isInvalidAvailabilityRoomCategory(AvailabilityRoomCategory availabilityRoomCategory, RetrieveChangeCriteria criteria) {
		Set<Integer> losCandidates = criteria.getLosCandidates();
        Set<String> ratePlans = criteria.getRatePlanCodes();
        Set<String> roomTypes  = criteria.getRoomTypeCodes();
        if (CollectionUtils.isNotEmpty(losCandidates) && !losCandidates.contains(availabilityRoomCategory.getLos())) {
        	return true;
        }

        if (CollectionUtils.isNotEmpty(ratePlans) && !ratePlans.contains(availabilityRoomCategory.getRatePlanCode())) {
        	return true;
        }

        if (CollectionUtils.isNotEmpty(roomTypes) && !roomTypes.contains(availabilityRoomCategory.getRoomTypeCode())) {
        	return true;
        }
        
        LocalDate checkIn = availabilityRoomCategory.getCheckIn();
        DateSpan dateSpan = criteria.getDateSpan();
        if (checkIn.isBefore(dateSpan.getStart()) || checkIn.isAfter(dateSpan.getEnd())) {
        	return true;
        }
        
        return false;
	}

	/**
	 * Keeps only stays whose category has a change other than None, and adds a clone of each
	 * rather than the input stay. An Inventory change keeps the count but empties the rates, a
	 * Rate change keeps the rates but nulls the count, and All keeps both.
	 */
	protected List<RoomStay> filterRoomStaysByAvailabilityChanges(List<RoomStay> roomStays, Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges, String criteriaType) {
		List<RoomStay> filterRoomStays = Lists.newArrayList();
		for (RoomStay roomStay : roomStays) {
			AvailabilityRoomCategory availabilityKey = new AvailabilityRoomCategory(roomStay.getDateSpan().getStart(), roomStay.getLengthOfStay(), roomStay.getRoomTypeCode(), roomStay.getRatePlanCode());
			AvailabilityChange availabilityChange = availabilityChanges.get(availabilityKey);
			if ((availabilityChange != null) && (!AvailabilityChange.None.equals(availabilityChange))) {
				RoomStay newRoomStay = roomStay.clone();
				if (AvailabilityChange.Inventory.equals(availabilityChange)) {
					newRoomStay.setRoomRates(new ArrayList<>());
				} else if (AvailabilityChange.Rate.equals(availabilityChange)) {
					newRoomStay.setRoomCount(null);
				}
				filterRoomStays.add(newRoomStay);
			}
		}
		return filterRoomStays;
	}

	/**
	 * Builds one ARIChange per hotel that still has changes after filtering, spanning its earliest
	 * to latest changed check-in. If several criteria name the same hotel, the last one decides
	 * both its since value and its filter.
	 */
	@Override
	public List<ARIChange> getChanges(List<RetrieveChangeCriteria> criterias, Contract contract, ServiceContext serviceContext) {
		Map<String, RetrieveChangeCriteria> criteriaByHotel = Maps.newHashMap();
		Map<String, Long> sinceByHotel = Maps.newHashMap();
		for (RetrieveChangeCriteria criteria : criterias) {
			sinceByHotel.put(criteria.getHotelCode(), criteria.getSince());
			criteriaByHotel.put(criteria.getHotelCode(), criteria);
		}
		List<ARIChange> ariChanges = Lists.newArrayList();
		// A single log lookup covers every requested hotel.
		Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> changes = availabilityChangeLogService.findChanges(sinceByHotel);
		for (Map.Entry<String, Map<AvailabilityRoomCategory, AvailabilityChange>> changeEntry : changes.entrySet()) {
			String hotelCode = changeEntry.getKey();
			Map<AvailabilityRoomCategory, AvailabilityChange> hotelChanges = changeEntry.getValue();
			hotelChanges = filterByCriteria(hotelChanges, criteriaByHotel.get(hotelCode));
			if (hotelChanges.isEmpty()) {
				continue;
			}
			// days cannot be empty because hotelChanges was checked above, so Collections.min and
			// max always have an element. Check-ins on days 3, 7 and 5 give a span from day 3 to
			// day 7.
			Set<LocalDate> days = Sets.newHashSet();
			for (AvailabilityRoomCategory category : hotelChanges.keySet()) {
				days.add(category.getCheckIn());
			}
			ARIChange ariChange = new ARIChange();
			ariChange.setDateSpan(new DateSpan(Collections.min(days), Collections.max(days)));
			ariChange.setHotelCode(hotelCode);
			ariChanges.add(ariChange);
		}
		return ariChanges;
	}

	/**
	 * 按照请求的分类过滤变化
	 */
	protected Map<AvailabilityRoomCategory, AvailabilityChange> filterByCriteria(Map<AvailabilityRoomCategory, AvailabilityChange> hotelChanges, RetrieveChangeCriteria criteria) {
		// Null or empty request categories mean both inventory and rate changes are wanted.
		Set<String> requestCategories = criteria.getRequestCategories();
        boolean allotmentChange = (CollectionUtils.isEmpty(requestCategories)) || requestCategories.contains("Inventory");
        boolean rateChange = (CollectionUtils.isEmpty(requestCategories)) || requestCategories.contains("Rate");
		Map<AvailabilityRoomCategory, AvailabilityChange> filterHotelChanges = Maps.newHashMap();
		for (Map.Entry<AvailabilityRoomCategory, AvailabilityChange> entry : hotelChanges.entrySet()) {
			AvailabilityRoomCategory availabilityRoomCategory = entry.getKey();
			if (isInvalidAvailabilityRoomCategory(availabilityRoomCategory, criteria)) {
				continue;
			}
			// A change already stored for this key is merged with the new one through plus before
			// the kind is tested.
			AvailabilityChange availabilityChange = filterHotelChanges.get(availabilityRoomCategory);
			if (availabilityChange != null) {
				availabilityChange = availabilityChange.plus(entry.getValue());
			} else {
				availabilityChange = entry.getValue();
			}
			// The stored kind is narrowed to what was requested. With categories {"Rate"}, All is
			// stored as Rate, Inventory is dropped and Rate is kept; with both wanted, the kind is
			// kept as is. None matches neither branch, and categories naming neither "Inventory"
			// nor "Rate" leave the result empty.
			if (allotmentChange) {
				if (AvailabilityChange.All.equals(availabilityChange) || AvailabilityChange.Inventory.equals(availabilityChange)) {
					filterHotelChanges.put(availabilityRoomCategory, rateChange ? availabilityChange : AvailabilityChange.Inventory);
				}
			}
			if (rateChange) {
				if (AvailabilityChange.All.equals(availabilityChange) || AvailabilityChange.Rate.equals(availabilityChange)) {
					filterHotelChanges.put(availabilityRoomCategory, allotmentChange ? availabilityChange : AvailabilityChange.Rate);
				}
			}
		}
		return filterHotelChanges;
	}

	/**
	 * Setter injection; both setters must be called before either service method runs.
	 */
	public void setAvailabilityChangeLogService(AvailabilityChangeLogService availabilityChangeLogService) {
		this.availabilityChangeLogService = availabilityChangeLogService;
	}
	
	public void setAriRoomStaysTranslator(NukeARIRoomStaysTranslator ariRoomStaysTranslator) {
		this.ariRoomStaysTranslator = ariRoomStaysTranslator;
	}
	
}
