/*
 * Contract for retrieve filters. Implementations return the given update, a trimmed copy, or null.
 */
package com.quasavex.nuke.common.adapter.ari.daily.retrieve;

import com.quasavex.nuke.ari.model.SingleDailyUpdate;

public interface DailyRetrieveFilter {
	public SingleDailyUpdate filter(SingleDailyUpdate dailyUpdate);
}
