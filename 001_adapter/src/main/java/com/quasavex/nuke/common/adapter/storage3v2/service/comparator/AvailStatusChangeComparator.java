/*
 * Compares availability status for one hotel. Each call builds a fresh
 * AvailStatusChangeCompareHelper from the stored dailies, hands it this comparator's
 * DateGenerator, and lets the helper compare the per-date cache map. The compare method carries a
 * PerfDuration annotation.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.comparator;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.DailyChangeComparator;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;

import java.util.Map;

import org.joda.time.LocalDate;

public class AvailStatusChangeComparator implements DailyChangeComparator<DailyChangeCompareResult> {
    /**
     * Default generator, replaceable through setDateGenerator; each helper created afterwards
     * receives the current instance.
     */
    protected DateGenerator dateGenerator = new DateGenerator();

    @PerfDuration(action = "compare",target = "AvailStatusChange")
    @Override
    public DailyChangeCompareResult compare(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap, Map<LocalDate, DailyCache> dailyCacheMap) {
        AvailStatusChangeCompareHelper availStatusChangeCompareHelper = createAvailStatusChangeCompareHelper(hotelCode,storageDailyMap);
        return availStatusChangeCompareHelper.compare(dailyCacheMap);
    }

    /**
     * A new helper per call keeps helper state from carrying over between compare calls. The
     * method is protected, so subclasses can supply a different helper.
     */
    protected AvailStatusChangeCompareHelper createAvailStatusChangeCompareHelper(String hotelCode, Map<DailyRoomCategory, StorageDaily> storageDailyMap) {
        AvailStatusChangeCompareHelper availStatusChangeCompareHelper = new AvailStatusChangeCompareHelper(hotelCode,storageDailyMap);
        // Passing the generator here makes a replacement set through setDateGenerator take effect
        // for later comparisons.
        availStatusChangeCompareHelper.setDateGenerator(dateGenerator);
        return availStatusChangeCompareHelper;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }
}
