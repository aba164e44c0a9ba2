/*
 * Declares the queries over daily change log rows, each filtered by a since timestamp: full rows
 * for one hotel or for all hotels, summary rows without change details, and a capped batch of rows
 * older than the timestamp.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change.dao;

import com.quasavex.nuke.common.adapter.ari.daily.change.domain.DailyChangeLog;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

public interface DailyChangeLogDao extends CrudDao<DailyChangeLog> {
    /**
     * @param hotelCode         酒店编码
     * @param sinceTimeStamp    起始时间戳
     * @return                 返回不早于sinceTimeStamp的酒店每日房态信息更新日志中包含变化数信息的数据明细
     */
    List<DailyChangeLog> findChanges(String hotelCode, Long sinceTimeStamp);

    List<DailyChangeLog> findChanges(Long sinceTimeStamp);

    List<DailyChangeLog> findChangesIgnoreDetails(Long sinceTimeStamp);

    List<DailyChangeLog> findExpiredChangesUseRawSQL(Long sinceTimeStamp, int size);
}
