/*
 * Storage contract for refresh tasks, adding to CrudDao two bulk updates that set the last
 * executed or last succeed date for a collection of task ids.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IRefreshTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.Collection;

import org.joda.time.DateTime;

public interface RefreshTaskRepository<T extends IRefreshTask> extends CrudDao<T> {
    void updateExecutedTime(Collection<Long> taskIds, DateTime executedTime);

    void updateSucceedTime(Collection<Long> taskIds, DateTime succeedTime);
}
