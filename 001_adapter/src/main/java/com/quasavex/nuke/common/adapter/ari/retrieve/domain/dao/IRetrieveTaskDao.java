/*
 * Retrieve task DAO that adds bulk stamps of executed and retrieved times by id, a lookup by hotel
 * code, and a by-id lookup that returns tasks keyed by id.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.RetrieveTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public interface IRetrieveTaskDao extends CrudDao<RetrieveTask> {

    void updateExecutedTime(Set<Long> taskIds, DateTime executedTime);

    void updateRetrievedTime(Set<Long> taskIds, DateTime retrievedTime);

    List<RetrieveTask> getTasksBy(String hotelCode);

    Map<Long, RetrieveTask> findByIds(Set<Long> taskIds);
}
