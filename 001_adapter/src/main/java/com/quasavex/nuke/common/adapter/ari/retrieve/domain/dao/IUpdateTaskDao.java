/*
 * Update task DAO that adds lookups by status and key, bulk deletes by age or hotel, a timeout of
 * old tasks, bulk status and type changes by id, and counts per status. The int results are
 * affected row counts.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao;

import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public interface IUpdateTaskDao extends CrudDao<UpdateTask> {

    List<UpdateTask> getUpdateTasks(Status... status);

    UpdateTask getUpdateTask(String key);

    int timeoutProcessingTask(DateTime deadline);

    int clearTask(DateTime deadline, Status... status);

    int clear(String hotelCode);

    void updateStatus(Set<Long> taskIds, Status status);

    void updateType(Set<Long> taskIds, String type);

    Map<Status, Long> counts();
}
