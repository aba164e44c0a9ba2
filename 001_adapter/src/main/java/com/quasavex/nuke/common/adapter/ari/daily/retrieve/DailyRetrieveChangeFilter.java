/*
 * Cuts a SingleDailyUpdate down to the fields of the configured DailyChange kind. None returns
 * null and All returns the input itself. Each other listed kind returns a clone with the other
 * fields nulled, and any kind not listed returns null.
 */
package com.quasavex.nuke.common.adapter.ari.daily.retrieve;

import com.quasavex.nuke.ari.model.SingleDailyUpdate;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;

public class DailyRetrieveChangeFilter implements DailyRetrieveFilter {
	DailyChange dailyChange;

	public DailyRetrieveChangeFilter(DailyChange dailyChange) {
		this.dailyChange = dailyChange;
	}

	@Override
	public SingleDailyUpdate filter(SingleDailyUpdate singleDailyUpdate) {
		if (DailyChange.None.equals(dailyChange)) {
			return null;
		}
		if (DailyChange.All.equals(dailyChange)) {
			return singleDailyUpdate;
		}
		// The clone is changed, not the caller's update, so the input stays whole.
		SingleDailyUpdate newSingleDailyUpdate = singleDailyUpdate.clone();
		// Rate keeps the occupancy rate and drops fplos, restrictions and room count.
		if (DailyChange.Rate.equals(dailyChange)) {
			newSingleDailyUpdate.setFplos(null);
			newSingleDailyUpdate.setRestrictions(null);
			newSingleDailyUpdate.setRoomCount(null);
			return newSingleDailyUpdate;
		}
		if (DailyChange.Inventory.equals(dailyChange)) {
			newSingleDailyUpdate.setFplos(null);
			newSingleDailyUpdate.setRestrictions(null);
			newSingleDailyUpdate.setOccupancyRate(null);
			return newSingleDailyUpdate;
		}
		// Restriction keeps fplos and restrictions and drops room count and occupancy rate.
		if (DailyChange.Restriction.equals(dailyChange)) {
			newSingleDailyUpdate.setRoomCount(null);
			newSingleDailyUpdate.setOccupancyRate(null);
			return newSingleDailyUpdate;
		}

		if (DailyChange.RateInventory.equals(dailyChange)) {
			newSingleDailyUpdate.setFplos(null);
			newSingleDailyUpdate.setRestrictions(null);
			return newSingleDailyUpdate;
		}
		if (DailyChange.InventoryRestriction.equals(dailyChange)) {
			newSingleDailyUpdate.setOccupancyRate(null);
			return newSingleDailyUpdate;
		}
		if (DailyChange.RateRestriction.equals(dailyChange)) {
			newSingleDailyUpdate.setRoomCount(null);
			return newSingleDailyUpdate;
		}
		// Reached for any kind not matched above, which then gives the same result as None.
		return null;
	}
}
