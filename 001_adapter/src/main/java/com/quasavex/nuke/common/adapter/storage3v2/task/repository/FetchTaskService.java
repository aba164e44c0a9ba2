/*
 * Declares the transactional service layer for fetch tasks: active and status-filtered lookup,
 * batch save, lookup by key, retry of failed tasks and cleanup by time or hotel.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface FetchTaskService<FetchTask extends IFetchTask> {
	/**
	 * Active means pending in the implementation shown here.
	 */
	public List<FetchTask> getActiveFetchTasks();

	public List<FetchTask> getFetchTasks(String... taskStatus);

	public void persistent(Collection<FetchTask> fetchTasks);

	public FetchTask getFetchTask(Object key);

	public int retryFailFetchTasks(DateTime dateTime);
	
	public int clearFetchTasks(DateTime dateTime);

	public int clearFetchTasks(String hotelCode);
}
