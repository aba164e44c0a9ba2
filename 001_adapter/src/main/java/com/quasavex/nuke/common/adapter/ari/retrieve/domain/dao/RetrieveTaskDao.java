/*
 * Hibernate-backed store for RetrieveTask rows. Each of the two update methods runs one bulk HQL
 * update that sets a timestamp column on every task whose id is in the given set. The lookups
 * build criteria on hotelCode or on id.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.RetrieveTask;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
public class RetrieveTaskDao extends BaseDaoSupport<RetrieveTask> implements IRetrieveTaskDao {

	@Override
	public void updateExecutedTime(Set<Long> taskIds, DateTime executedTime) {
		// One statement updates all listed rows at once instead of loading each entity; ids with
		// no matching row match nothing and are skipped.
		DetachedQuery detachedQuery = DetachedQueryFactory.create("update RetrieveTask task set task.lastExecutedDate=:lastExecutedDate where task.id in (:taskIds)")
				.setParameter("lastExecutedDate", executedTime)
				.setParameterList("taskIds", taskIds);
		this.executeUpdate(detachedQuery);
	}

	@Override
	public void updateRetrievedTime(Set<Long> taskIds, DateTime retrievedTime) {
		DetachedQuery detachedQuery = DetachedQueryFactory.create("update RetrieveTask task set task.lastRetrievedDate=:lastRetrievedDate where task.id in (:taskIds)")
				.setParameter("lastRetrievedDate", retrievedTime)
				.setParameterList("taskIds", taskIds);
		this.executeUpdate(detachedQuery);
	}

	@Override
	public List<RetrieveTask> getTasksBy(String hotelCode) {
		// Exact match on hotelCode, returning every task of that hotel.
		return this.findByCriteria(this.createDetachedCriteria().add(Restrictions.eq("hotelCode", hotelCode)));
	}

	@Override
	public Map<Long, RetrieveTask> findByIds(Set<Long> taskIds) {
		// Ids with no stored task are absent from the returned map, so callers must allow for
		// missing keys.
		List<RetrieveTask> tasks = this.findByCriteria(this.createDetachedCriteria().add(Restrictions.in("id", taskIds)));
		Map<Long, RetrieveTask> result = Maps.newHashMap();
		for (RetrieveTask each : tasks) {
			result.put(each.getId(), each);
		}
		return result;
	}

}
