/*
 * Contract for narrowing a hotel's per-day change map by a retrieval criteria; the retrieve
 * service delegates to it and defaults to DefaultDailyChangeFilter.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;

import java.util.Map;

public interface DailyChangeFilter {
    
    Map<DailyRoomCategory, DailyChange> filterByCriteria(Map<DailyRoomCategory, DailyChange> hotelChanges,
                    RetrieveChangeCriteria criteria);
}
