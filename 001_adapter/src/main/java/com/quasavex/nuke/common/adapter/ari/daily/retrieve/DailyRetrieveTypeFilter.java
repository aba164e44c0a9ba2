/*
 * Selects updates by room count. The type "Close" passes only updates with zero rooms, and "Avail"
 * passes only updates with a non-zero count. Any other type, null included, passes every update
 * unchanged.
 */
package com.quasavex.nuke.common.adapter.ari.daily.retrieve;

import com.quasavex.nuke.ari.model.SingleDailyUpdate;

public class DailyRetrieveTypeFilter implements DailyRetrieveFilter {

	private String type;

	public DailyRetrieveTypeFilter(String type) {
		this.type = type;
	}

	@Override
	public SingleDailyUpdate filter(SingleDailyUpdate singleDailyUpdate) {
		if ("Close".equals(type)) {
			// Unboxing with intValue means an update with a null room count cannot be tested here.
			if (singleDailyUpdate.getRoomCount().intValue() == 0) {
				return singleDailyUpdate;
			}
			return null;
		}
		if ("Avail".equals(type)) {
			if (singleDailyUpdate.getRoomCount().intValue() != 0) {
				return singleDailyUpdate;
			}
			return null;
		}
		return singleDailyUpdate;
	}
}
