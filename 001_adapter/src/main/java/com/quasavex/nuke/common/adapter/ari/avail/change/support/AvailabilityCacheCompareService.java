package com.quasavex.nuke.common.adapter.ari.avail.change.support;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.cache.RoomCategoryValue;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;

import java.util.List;
import java.util.Map;

/**
 * Compares incoming room category values with the cached ones, updates the cache and records what
 * changed.
 */
public interface AvailabilityCacheCompareService {
	
	/**
	 * 
	 * @param newAvailabilityCategoryValues new room category values by availability room category
	 * @return the saved change logs
	 */
	public List<AvailabilityChangeLog> compare(String hotelCode, Map<AvailabilityRoomCategory, RoomCategoryValue> newAvailabilityCategoryValues, String updateType);
	
}
