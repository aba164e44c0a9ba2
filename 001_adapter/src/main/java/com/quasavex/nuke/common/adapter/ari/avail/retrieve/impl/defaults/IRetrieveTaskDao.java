/*
 * Data access contract for retrieve tasks: the CrudDao operations plus two bulk updates, each
 * stamping one timestamp onto every task whose id is in the given set.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.Set;

import org.joda.time.DateTime;

public interface IRetrieveTaskDao<T extends IRetrieveUpdateTask> extends CrudDao<T> {

	/**
	 * 批量更新实体上次执行时间
	 * 
	 * @param taskIds
	 * @param executedTime
	 */
	void updateExecutedTime(Set<Long> taskIds, DateTime executedTime);

	/**
	 * 批量更新实体上次获取时间
	 * 
	 * @param taskIds
	 * @param retrievedTime
	 */
	void updateRetrievedTime(Set<Long> taskIds, DateTime retrievedTime);

}
