/*
 * Implements the refresh task bulk updates as HQL update statements built with
 * DetachedQueryFactory and run by executeUpdate from BaseDaoSupport. Each method sets one date
 * column on every task whose id is in the given collection, without loading the entities.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.RefreshTask;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import java.util.Collection;

import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class RefreshTaskRepositoryImpl extends BaseDaoSupport<RefreshTask> implements RefreshTaskRepository<RefreshTask> {
    @Override
    public void updateExecutedTime(Collection<Long> taskIds, DateTime executedTime) {
        // Binds the collection as a list parameter for the IN clause; the service passes at most
        // batchUpdateSize ids per call.
        DetachedQuery detachedQuery = DetachedQueryFactory.create("update RefreshTask task set task.lastExecutedDate=:lastExecutedDate where task.id in (:taskIds)")
                .setParameter("lastExecutedDate", executedTime)
                .setParameterList("taskIds", taskIds);
        executeUpdate(detachedQuery);
    }

    @Override
    public void updateSucceedTime(Collection<Long> taskIds, DateTime succeedTime) {
        // Same pattern for lastSucceedDate; success passes a single-id list.
        DetachedQuery detachedQuery = DetachedQueryFactory.create("update RefreshTask task set task.lastSucceedDate=:lastSucceedDate where task.id in (:taskIds)")
                .setParameter("lastSucceedDate", succeedTime)
                .setParameterList("taskIds", taskIds);
        executeUpdate(detachedQuery);
    }

}
