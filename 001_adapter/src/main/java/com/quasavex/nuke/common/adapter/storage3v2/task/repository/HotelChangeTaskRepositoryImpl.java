/*
 * Implements hotel change task persistence on BaseDaoSupport, with Hibernate criteria for lookups
 * and bulk HQL updates keyed by an id list for timestamps and status. The bulk updates discard the
 * affected-row count that executeUpdate returns.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.HotelChangeTask;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class HotelChangeTaskRepositoryImpl  extends BaseDaoSupport<HotelChangeTask> implements
		HotelChangeTaskRepository<HotelChangeTask> {

	@Override
	public List<HotelChangeTask> getHotelChangeTasks(String... status) {
		// Matches any of the given status strings.
		return findByCriteria(createDetachedCriteria().add(Restrictions.in("status", status)));
	}

	@Override
	public void updateExecutedTime(Collection<Long> taskIds, DateTime dateTime) {
		// One statement stamps every listed task with the same executed time; ids with no row are
		// ignored by the IN match.
		final DetachedQuery detachedQuery = DetachedQueryFactory.create("update HotelChangeTask task set task.lastExecutedDate=:lastExecutedDate where task.id in (:taskIds)").
				setParameter("lastExecutedDate", dateTime).
				setParameterList("taskIds", taskIds);
		executeUpdate(detachedQuery);
	}

	@Override
	public void updateRetrievedTime(Collection<Long> taskIds, DateTime dateTime) {
		// Same pattern as updateExecutedTime, but for the retrieval timestamp.
		final DetachedQuery detachedQuery = DetachedQueryFactory.create("update HotelChangeTask task set task.lastRetrievedDate=:lastRetrievedDate where task.id in (:taskIds)").
				setParameter("lastRetrievedDate", dateTime).
				setParameterList("taskIds", taskIds);
		executeUpdate(detachedQuery);		
	}

	@Override
	public List<HotelChangeTask> getTasksBy(String hotelCode) {
		return findByCriteria(createDetachedCriteria().
				add(Restrictions.eq("hotelCode", hotelCode)));
	}

	@Override
	public Map<Long, HotelChangeTask> findByIds(Collection<Long> taskIds) {		
		// Ids with no stored task are simply absent from the returned map, and repeated ids
		// collapse into one entry.
		final List<HotelChangeTask> tasks = findByCriteria(
				createDetachedCriteria().add(Restrictions.in("id", taskIds)));
		
		final Map<Long, HotelChangeTask> result = Maps.newHashMap();
		for(HotelChangeTask each : tasks) {
			result.put(each.getId(), each);
		}
		
		return result;
	}

	@Override
	public void updateStatus(Collection<Long> taskIds, String statusToUpdate) {
		// Writes one status value to all listed tasks in a single statement.
		final DetachedQuery detachedQuery = DetachedQueryFactory.create(
				"update HotelChangeTask task set task.status=:status where task.id in (:taskIds)").
				setParameter("status", statusToUpdate).
				setParameterList("taskIds", taskIds);
		
		executeUpdate(detachedQuery);
	}

}
