/*
 * Declares the service layer for hotel change tasks: active lookup, per-hotel lookup, timestamp
 * updates for a batch of tasks, and status moves to processing or back to pending.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface HotelChangeTaskService<HotelChangeTask extends IHotelChangeTask> {

	public List<HotelChangeTask> getActiveHotelChangeTasks();
	
	/**
	 * Takes task objects, unlike the repository's id-based update, so an implementation has to
	 * extract the ids.
	 */
	public void updateExecutedTime(Collection<HotelChangeTask> hotelChangeTasks, DateTime dateTime);

	public void updateRetrievedTime(Collection<HotelChangeTask> hotelChangeTasks, DateTime dateTime);
	
	public List<HotelChangeTask> getHotelChangeTasksByHotelCode(String hotelCode);

	void markAsProcessing(Collection<Long> idsToBeProcessing);
	void updateTimestampAndMarkAsPending(Long taskId, String lastModifyDateFieldName, String statusFieldName);

}
