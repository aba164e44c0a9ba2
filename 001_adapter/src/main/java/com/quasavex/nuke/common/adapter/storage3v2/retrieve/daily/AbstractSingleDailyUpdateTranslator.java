/*
 * Supplies the map-level translate of SingleDailyUpdateTranslator by calling the abstract
 * per-record translate on each StorageDaily value, so subclasses only convert one record. Map keys
 * are not used, null results are skipped, and both null or empty input and the normal path return
 * a new ArrayList that callers may modify.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily;

import com.quasavex.nuke.ari.model.SingleDailyUpdate;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public abstract class AbstractSingleDailyUpdateTranslator implements SingleDailyUpdateTranslator {

    @Override
    public List<SingleDailyUpdate> translate(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap) {
        if (MapUtils.isEmpty(storageDailyMap)) {
            return Lists.newArrayList();
        }

        List<SingleDailyUpdate> singleDailyUpdates = Lists.newArrayList();
        for (StorageDaily storageDaily : storageDailyMap.values()) {
            SingleDailyUpdate singleDailyUpdate = translate(hotelCode, storageDaily);
            if (singleDailyUpdate != null) {
                singleDailyUpdates.add(singleDailyUpdate);
            }
        }

        return singleDailyUpdates;
    }

    protected abstract SingleDailyUpdate translate(String hotelCode, StorageDaily storageDaily);

}
