/*
 * Implements those queries with Hibernate in two ways: HQL through detached queries that return
 * full entities, and native SQL on the daily_change table that selects only id, hotel code and
 * change time and builds the entities by hand. Every method rejects a null since timestamp with
 * IllegalArgumentException. Every method also converts the timestamp with LongTimeStamp.format
 * before binding it, because change_datetime is a string column.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change.dao;

import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.daily.change.domain.DailyChangeLog;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.springframework.stereotype.Repository;

@Repository
public class DailyChangeLogDaoImpl extends BaseDaoSupport<DailyChangeLog> implements DailyChangeLogDao{

    @Override
    public List<DailyChangeLog> findChanges( String hotelCode, Long sinceTimeStamp) {
        if (sinceTimeStamp == null){
            throw new IllegalArgumentException("Null sinceTimeStamp");
        }

        // Uses >= so a log written at exactly the since value is returned; the other non-expired
        // queries use the same bound.
        DetachedQuery query = DetachedQueryFactory
                .create("FROM DailyChangeLog o WHERE o.hotelCode = :hotelCode AND o.changeDateTime >= :since")
                .setParameter("hotelCode", hotelCode)
                .setParameter("since", LongTimeStamp.format(sinceTimeStamp));
        return findByQuery(query);
    }

    @Override
    public List<DailyChangeLog> findChanges(Long sinceTimeStamp) {
        if (sinceTimeStamp == null){
            throw new IllegalArgumentException("Null sinceTimeStamp");
        }

        DetachedQuery query = DetachedQueryFactory
                .create("FROM DailyChangeLog o WHERE o.changeDateTime >= :since")
                .setParameter("since", LongTimeStamp.format(sinceTimeStamp));
        return findByQuery(query);
    }

    @Override
    public List<DailyChangeLog> findChangesIgnoreDetails(Long sinceTimeStamp) {
        if (sinceTimeStamp == null){
            throw new IllegalArgumentException("Null sinceTimeStamp");
        }

        // Native SQL avoids loading the changes column; addScalar fixes the Java type of each
        // column so the casts below hold (id as Long, the other two as String).
        List<Object[]> queryResult = getSession().createSQLQuery(
                "select id, hotel_code, change_datetime FROM daily_change WHERE change_datetime >= :since")
                .addScalar("id", LongType.INSTANCE)
                .addScalar("hotel_code", StringType.INSTANCE)
                .addScalar("change_datetime", StringType.INSTANCE)
                .setParameter("since", LongTimeStamp.format(sinceTimeStamp)).list();
        // Entities are created with new, so their changes map is the empty one from the field
        // initializer, not the stored details; callers must load the details separately by id.
        List<DailyChangeLog> dailyChangeLogs = Lists.newArrayList();
        for (Object[] result : queryResult){
            DailyChangeLog dailyChangeLog = new DailyChangeLog();
            dailyChangeLog.setChangeDateTime((String)result[2]);
            dailyChangeLog.setHotelCode((String)result[1]);
            dailyChangeLog.setId((Long) result[0]);
            dailyChangeLogs.add(dailyChangeLog);
        }
        return dailyChangeLogs;
    }

    @Override
    public List<DailyChangeLog> findExpiredChangesUseRawSQL(Long sinceTimeStamp, int size) {
        if (sinceTimeStamp == null){
            throw new IllegalArgumentException("Null sinceTimeStamp");
        }

        // Strict < selects logs older than the since value, the complement of
        // findChangesIgnoreDetails; setMaxResults caps the batch at size rows, so a caller can
        // work through old logs by repeating the call.
        List<Object[]> queryResult = getSession().createSQLQuery(
                "select id, hotel_code, change_datetime FROM daily_change WHERE change_datetime < :since")
                .addScalar("id", LongType.INSTANCE)
                .addScalar("hotel_code", StringType.INSTANCE)
                .addScalar("change_datetime", StringType.INSTANCE)
                .setParameter("since", LongTimeStamp.format(sinceTimeStamp))
                .setMaxResults(size).list();
        List<DailyChangeLog> dailyChangeLogs = Lists.newArrayList();
        for (Object[] result : queryResult){
            DailyChangeLog dailyChangeLog = new DailyChangeLog();
            dailyChangeLog.setChangeDateTime((String)result[2]);
            dailyChangeLog.setHotelCode((String)result[1]);
            dailyChangeLog.setId((Long) result[0]);
            dailyChangeLogs.add(dailyChangeLog);
        }
        return dailyChangeLogs;
    }
}
