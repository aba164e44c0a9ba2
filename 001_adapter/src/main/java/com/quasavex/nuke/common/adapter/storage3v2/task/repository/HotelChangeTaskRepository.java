/*
 * Declares persistence for hotel change tasks: CRUD, lookup by status, hotel or id set, and bulk
 * updates of status and of the last executed and retrieved timestamps for a set of task ids.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface HotelChangeTaskRepository<HotelChangeTask extends IHotelChangeTask> extends CrudDao<HotelChangeTask>{

	List<HotelChangeTask> getHotelChangeTasks(String... pendingStatus);
	
	void updateExecutedTime(Collection<Long> taskIds, DateTime dateTime);
	
	void updateRetrievedTime(Collection<Long> taskIds, DateTime dateTime);
	
	List<HotelChangeTask> getTasksBy(String hotelCode);
	
	/**
	 * The result is keyed by task id, so callers can look up each requested task directly.
	 */
	Map<Long,HotelChangeTask> findByIds(Collection<Long> taskIds);

	void updateStatus(Collection<Long> taskIds, String statusToUpdate);

}
