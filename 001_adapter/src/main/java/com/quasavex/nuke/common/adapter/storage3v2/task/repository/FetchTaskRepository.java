/*
 * Declares persistence for fetch tasks: CRUD from CrudDao, lookups by status or key, returning
 * failed tasks to retry after a cutoff, and bulk deletion by cutoff time or hotel.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.List;

import org.joda.time.DateTime;

public interface FetchTaskRepository<FetchTask extends IFetchTask> extends CrudDao<FetchTask> {

	List<FetchTask> getFetchTasks(String... pendingStatus);

	FetchTask getFetchTask(Object key);

	/**
	 * The int results are counts of affected rows.
	 */
	int retryFailTasks(DateTime dateTime);

	int clearTasks(DateTime dateTime);

	int clearTasks(String hotelCode);

}
