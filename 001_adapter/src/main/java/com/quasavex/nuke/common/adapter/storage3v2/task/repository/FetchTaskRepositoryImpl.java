/*
 * Implements fetch task persistence on BaseDaoSupport. The lookups use Hibernate criteria. The
 * time- and hotel-based operations run bulk HQL update or delete statements and return the
 * affected row count. Status values are plain strings; "Pending", "Fail" and "Success" are the
 * ones written or matched here.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.FetchTask;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class FetchTaskRepositoryImpl extends BaseDaoSupport<FetchTask> implements FetchTaskRepository<FetchTask> {

	@Override
	public List<FetchTask> getFetchTasks(String... pendingStatus) {
		// Matches any of the given statuses, so one call can fetch, for example, both "Pending"
		// and "Fail" tasks.
		return findByCriteria(createDetachedCriteria().add(Restrictions.in("status", pendingStatus)));
	}

	@Override
	public FetchTask getFetchTask(Object key) {
		return (FetchTask) findUniqueResultByCriteria(createDetachedCriteria().add(Restrictions.eq("key", key)));
	}
	
	@Override
	public int clearTasks(DateTime dateTime) {
		// Deletes only "Success" tasks created at or before the deadline; "Pending" and "Fail"
		// tasks of any age remain.
		final DetachedQuery detachedQuery = 
				DetachedQueryFactory.create("delete FetchTask where createDate <= :deadline and status in (:taskStatus)");
		detachedQuery.setTimestamp("deadline", dateTime.toDate());
		detachedQuery.setParameterList("taskStatus", Lists.newArrayList("Success"));
		return executeUpdate(detachedQuery);
	}

	@Override
	public int retryFailTasks(DateTime dateTime) {
		// Puts "Fail" tasks last modified at or before the deadline back to "Pending", where
		// FetchTaskServiceImpl.getActiveFetchTasks picks them up again.
		final DetachedQuery detachedQuery = 
				DetachedQueryFactory.create("update FetchTask set status = :pendingStatus where lastModifyDate <= :deadline and status = :failStatus");
		detachedQuery.setParameter("pendingStatus", "Pending");
		detachedQuery.setTimestamp("deadline", dateTime.toDate());
		detachedQuery.setParameter("failStatus", "Fail");
		return executeUpdate(detachedQuery);
	}

	@Override
	public int clearTasks(String hotelCode) {
		// Removes every task of the hotel whatever its status or age.
		final DetachedQuery detachedQuery = DetachedQueryFactory.create("delete FetchTask where hotelCode = :hotelCode");
		detachedQuery.setString("hotelCode", hotelCode);
		return executeUpdate(detachedQuery);
	}
}
