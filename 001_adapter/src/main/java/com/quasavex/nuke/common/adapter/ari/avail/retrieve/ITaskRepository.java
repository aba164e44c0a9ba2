/*
 * Stores retrieve-update tasks: it lists the active ones or those for one hotel, and records
 * execution time, success or failure per task.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface ITaskRepository<T extends IRetrieveUpdateTask>
{

	List<T> getActiveTasks();

	List<T> getTasksByHotelCode(String hotelCode);

	void updateExecutedTime(Collection<T> result, DateTime executedTime);

	void success(IRetrieveUpdateTask task, DateTime executedTime);

	void fail(IRetrieveUpdateTask task, String code, Throwable message);

}
