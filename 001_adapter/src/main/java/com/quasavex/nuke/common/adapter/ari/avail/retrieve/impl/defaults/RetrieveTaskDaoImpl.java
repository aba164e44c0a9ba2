/*
 * Bulk-updates the last executed and last retrieved timestamps of retrieve tasks, one HQL update
 * statement per call, naming the entity by the simple name of the class held in entityClass. That
 * class is either injected through setEntityClass or found by afterPropertiesSet, which Spring
 * calls after wiring, by scanning the session factory's mapped classes. It must be known before
 * either update runs.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.AbstractRetrieveTask;
import com.quasavex.nuke.common.module.hibernate.DetachedQuery;
import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import java.util.Set;

import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.joda.time.DateTime;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Repository;

@Repository
public class RetrieveTaskDaoImpl<T extends AbstractRetrieveTask> extends BaseDaoSupport<T> implements IRetrieveTaskDao<T>, InitializingBean {

	/**
	 * Stored as Class<?> so the class found by the scan fits; getEntityClass casts it back to
	 * Class<T> unchecked.
	 */
	private Class<?> entityClass;

	@Override
	public void updateExecutedTime(Set<Long> taskIds, DateTime executedTime) {
		// The simple name serves as the HQL entity name, so this relies on the entity name
		// equalling the unqualified class name; for example, a mapped class ending in FooTask
		// yields "update FooTask task set ...".
		String entityName = getEntityClass().getSimpleName();

		DetachedQuery detachedQuery = DetachedQueryFactory //
				.create(String.format("update %s task set task.lastExecutedDate=:lastExecutedDate where task.id in (:taskIds)", entityName)) //
				.setParameter("lastExecutedDate", executedTime) //
				.setParameterList("taskIds", taskIds);

		executeUpdate(detachedQuery);
	}

	@Override
	public void updateRetrievedTime(Set<Long> taskIds, DateTime retrievedTime) {
		String entityName = getEntityClass().getSimpleName();
		DetachedQuery detachedQuery = DetachedQueryFactory //
				.create(String.format("update %s task set task.lastRetrievedDate=:lastRetrievedDate where task.id in (:taskIds)", entityName)) //
				.setParameter("lastRetrievedDate", retrievedTime) //
				.setParameterList("taskIds", taskIds);

		executeUpdate(detachedQuery);
	}

	public void setEntityClass(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<T> getEntityClass() {
		return (Class<T>) entityClass;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// An injected class wins, and the scan below runs only when none was set.
		if (entityClass != null)
			return;

		SessionFactory factory = getSessionFactory();
		if (factory == null)
			throw new IllegalStateException("SessionFactory is required");

		// Takes the first mapped class, in the metadata map's iteration order, that implements
		// IRetrieveUpdateTask; if none matches, entityClass stays null.
		for (ClassMetadata metadata : factory.getAllClassMetadata().values()) {
			Class<?> clazz = metadata.getMappedClass();
			if (IRetrieveUpdateTask.class.isAssignableFrom(clazz)) {
				this.entityClass = clazz;
				break;
			}
		}
	}
}
