/*
 * Passes an update only when its room type code and rate plan code are in the configured sets. An
 * empty set accepts any code for that field, and a rejected update gives null.
 */
package com.quasavex.nuke.common.adapter.ari.daily.retrieve;

import com.quasavex.nuke.ari.model.SingleDailyUpdate;

import java.util.Set;

public class RoomCategoryFilter implements DailyRetrieveFilter {
    Set<String> roomTypeCodes;
    Set<String> ratePlanCodes;

    public RoomCategoryFilter(Set<String> roomTypeCodes, Set<String> ratePlanCodes) {
        this.roomTypeCodes = roomTypeCodes;
        this.ratePlanCodes = ratePlanCodes;
    }

    @Override
    public SingleDailyUpdate filter(SingleDailyUpdate singleDailyUpdate) {
        // Both sets must be non-null, since size is called on each.
        if (roomTypeCodes.size() > 0 && !roomTypeCodes.contains(singleDailyUpdate.getRoomTypeCode())) {
            return null;
        }
        if (ratePlanCodes.size() > 0 && !ratePlanCodes.contains(singleDailyUpdate.getRatePlanCode())) {
            return null;
        }
        return singleDailyUpdate;
    }
}
