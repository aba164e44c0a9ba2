/*
 * Hibernate-backed store for UpdateTask rows. Lookups use criteria on status or key. Status
 * changes, timeouts and deletes each run as a single bulk HQL statement and return the number of
 * rows touched where the interface asks for it. counts groups the rows by status.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao;

import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class UpdateTaskDao extends BaseDaoSupport<UpdateTask> implements IUpdateTaskDao {

	@Override
	public List<UpdateTask> getUpdateTasks(Status... status) {
		// Matches any of the given statuses; the varargs array goes straight into an IN
		// restriction.
		return this.findByCriteria(this.createDetachedCriteria().add(Restrictions.in("status", status)));
	}

	@Override
	public int timeoutProcessingTask(DateTime deadline) {
		// Tasks still Processing or Checking whose lastModifyDate is at or before the deadline
		// become Timeout. For example, with a deadline 30 minutes ago, a Processing task last
		// modified 40 minutes ago is changed, and one modified 10 minutes ago is not.
		DetachedQuery detachedQuery = DetachedQueryFactory.create("update UpdateTask set status = :timeoutStatus where lastModifyDate <= :deadline and status in (:taskStatus)");
		detachedQuery.setParameter("timeoutStatus", Status.Timeout);
		detachedQuery.setTimestamp("deadline", deadline.toDate());
		detachedQuery.setParameterList("taskStatus", Lists.newArrayList(Status.Processing, Status.Checking));
		return this.executeUpdate(detachedQuery);
	}

	@Override
	public int clearTask(DateTime deadline, Status... status) {
		// Age is measured from createDate here, not lastModifyDate, and only tasks in the given
		// statuses are deleted.
		DetachedQuery detachedQuery = DetachedQueryFactory.create("delete UpdateTask where createDate <= :deadline and status in (:taskStatus)");
		detachedQuery.setTimestamp("deadline", deadline.toDate());
		detachedQuery.setParameterList("taskStatus", Lists.newArrayList(status));
		return this.executeUpdate(detachedQuery);
	}

	@Override
	public UpdateTask getUpdateTask(String key) {
		// Expects at most one task per key, since the result is read as unique.
		return (UpdateTask) this.findUniqueResultByCriteria(this.createDetachedCriteria().add(Restrictions.eq("key", key)));
	}

	@Override
	public int clear(String hotelCode) {
		// Deletes every update task of the hotel, whatever its status.
		DetachedQuery detachedQuery = DetachedQueryFactory.create("delete UpdateTask where hotelCode = :hotelCode");
		detachedQuery.setString("hotelCode", hotelCode);
		return this.executeUpdate(detachedQuery);
	}

	@Override
	public void updateStatus(Set<Long> taskIds, Status status) {
		DetachedQuery detachedQuery = DetachedQueryFactory.create("update UpdateTask task set task.status=:status where task.id in (:taskIds)")
				.setParameter("status", status)
				.setParameterList("taskIds", taskIds);
		this.executeUpdate(detachedQuery);
	}

	@Override
	public void updateType(Set<Long> taskIds, String type) {
		DetachedQuery detachedQuery = DetachedQueryFactory.create("update UpdateTask task set task.type=:type where task.id in (:taskIds)")
				.setParameter("type", type)
				.setParameterList("taskIds", taskIds);
		this.executeUpdate(detachedQuery);
	}

	@Override
	public Map<Status, Long> counts() {
		// Each row is an Object[] holding a status and its row count. Statuses with no tasks do
		// not appear in the map, so a missing key means zero.
		List<Object[]> list = this.findByCriteria(this.createDetachedCriteria()
				.setProjection(Projections.projectionList().add(Projections.groupProperty("status")).add(Projections.rowCount())));
		Map<Status, Long> counts = new HashMap<Status, Long>();
		for (Object[] each : list) {
			counts.put((Status) each[0], (Long) each[1]);
		}
		return counts;
	}
}
