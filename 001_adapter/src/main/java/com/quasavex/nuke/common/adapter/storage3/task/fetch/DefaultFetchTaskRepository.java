/*
 * Reads and updates fetch tasks through the DAO. finishTask runs after a task has executed and
 * writes its completion time, but only for tasks that have a database id. getActiveTaskList loads
 * every task and keeps each one for which a Predictor, built from the task's cron expression and
 * last executed date, reports that the next matching date has expired.
 */
package com.quasavex.nuke.common.adapter.storage3.task.fetch;

import com.quasavex.nuke.common.adapter.storage3.task.TaskRepository;
import com.quasavex.nuke.common.adapter.storage3.task.dao.FetchTaskDao;
import com.quasavex.nuke.common.adapter.storage3.task.entity.FetchTask;
import com.quasavex.nuke.common.adapter.storage3.task.util.DateUtils;
import com.quasavex.nuke.common.module.cron.Predictor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DefaultFetchTaskRepository implements TaskRepository<FetchTask> {
	
	private static final Log log = LogFactory
			.getLog(DefaultFetchTaskRepository.class);

	private FetchTaskDao fetchTaskDao;

	@Transactional
	public void finishTask(FetchTask fetchTask) {
		
		// A task without an id has never been stored, so nothing is written for it.
		if (isPersist(fetchTask)) {
			
			Date now = nowOfTask(fetchTask);
			
			if (log.isDebugEnabled()) {
				log.debug("update last executed date to [" + DateUtils.format(now)
						+ "] for fetchTask of hotelCode[" + fetchTask.getHotelCode() + "]");
			}
			
			// The timestamp is read before refresh and set again after it, so update writes the
			// value the task held in memory, together with the new last executed date, whatever
			// refresh loads.
			String timestamp = fetchTask.getTimestamp();
			
			if (log.isDebugEnabled()) {
				log.debug("update timestamp to [" + timestamp
						+ "] for fetchTask of hotelCode[" + fetchTask.getHotelCode() + "]");
			}
			
			fetchTaskDao.refresh(fetchTask);
			fetchTask.setLastExecutedDate(now);
			fetchTask.setTimestamp(timestamp);
			fetchTaskDao.update(fetchTask);
			
		}
	}

	private boolean isPersist(FetchTask fetchTask) {
		return fetchTask.getId() != null;
	}

	@Transactional(readOnly = true)
	public List<FetchTask> getActiveTaskList() {
		// Every task is loaded and filtered in memory, one Predictor per task.
		List<FetchTask> allTasks = fetchTaskDao.queryAll();
		List<FetchTask> activeFetchTask = new ArrayList<FetchTask>();
		for (FetchTask fetchTask : allTasks) {
			if (isActive(fetchTask)) {
				activeFetchTask.add(fetchTask);
			}
		}
		return activeFetchTask;
	}

	public boolean isActive(FetchTask fetchTask) {
		Predictor predictor = new Predictor(fetchTask.getCronExpression(), fetchTask.getLastExecutedDate());
		return predictor.nextMatchingDateExpired();
	}

	/**
	 * Protected, so a subclass can override it to supply a different completion time.
	 */
	protected Date nowOfTask(FetchTask fetchTask) {
		return new Date();
	}

	@Required
	public void setFetchTaskDao(FetchTaskDao fetchTaskDao) {
		this.fetchTaskDao = fetchTaskDao;
	}

}
