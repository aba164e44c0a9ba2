/*
 * Contract for turning a hotel's storage records keyed by day and room category into a list of
 * SingleDailyUpdate; AbstractSingleDailyUpdateTranslator provides the map iteration.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily;

import com.quasavex.nuke.ari.model.SingleDailyUpdate;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;

import java.util.List;
import java.util.Map;

public interface SingleDailyUpdateTranslator {

    public List<SingleDailyUpdate> translate(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap);

}
