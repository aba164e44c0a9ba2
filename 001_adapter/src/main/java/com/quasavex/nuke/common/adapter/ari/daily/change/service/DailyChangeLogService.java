/*
 * Defines the service contract for daily change logs: aggregated lookup of changes since a
 * per-hotel timestamp, saving changes as logs, clearing expired logs in batches of a given size,
 * and loading one log by id.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change.service;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.domain.DailyChangeLog;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface DailyChangeLogService {
    /**
     * @param sinceByHotel 起始时间戳，Map<hotelCode, sinceTimeStamp>
     * @return             返回不早于sinceTimeStamp的房态信息更新日志明细
     */
    public Map<String, Map<DailyRoomCategory, DailyChange>> findChanges(Map<String, Long> sinceByHotel);

    /**
     * 保存每日房态信息更新明细
     *
     * @param hotelCode          酒店编码
     * @param dailyChanges       每日房态信息更新明细
     * @param stripNoneChanged   是否将无变化的数据剥离掉，true：应剥离，false：不剥离
     */
    public List<DailyChangeLog> save(String hotelCode, Map<DailyRoomCategory, DailyChange> dailyChanges, boolean stripNoneChanged);

    void clearExpired(DateTime deadline, int clearSizeEachTime);

    /**
     * Returns the full log including its change details, which the cache implementation reads to
     * build its cached text.
     */
    DailyChangeLog getById(Long id);
}
