/*
 * Wraps FetchTaskRepository in Spring transactions and performance timing, and adds no logic of
 * its own beyond mapping active to the "Pending" status. Queries run in read-only transactions;
 * saves, retries and deletions run in read-write ones. The repository must be injected through the
 * setter before use.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.repository;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.FetchTask;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FetchTaskServiceImpl implements FetchTaskService<FetchTask> {

private FetchTaskRepository<FetchTask> fetchTaskRepository;

	@Override
	@Transactional(readOnly = true)
	@PerfDuration(action = "query", target = "Mysql")
	public List<FetchTask> getActiveFetchTasks() {
		// "Pending" is the same status that retryFailTasks writes back, so retried tasks reappear
		// here.
		return fetchTaskRepository.getFetchTasks("Pending");
	}

	@Override
	@Transactional(readOnly = true)
	@PerfDuration(action = "query", target = "Mysql")
	public List<FetchTask> getFetchTasks(String... taskStatus) {
		return fetchTaskRepository.getFetchTasks(taskStatus);
	}

	@Override
	@Transactional
	@PerfDuration(action = "persist", target = "Mysql")
	public void persistent(Collection<FetchTask> fetchTasks) {
		// All saves share one transaction, so a runtime exception on any task rolls back the whole
		// batch by Spring's default rule.
		for (FetchTask fetchTask : fetchTasks) {
			fetchTaskRepository.saveOrUpdate(fetchTask);
		}
	}

	@Override
	@Transactional(readOnly = true)
	@PerfDuration(action = "query", target = "Mysql")
	public FetchTask getFetchTask(Object key) {
		return fetchTaskRepository.getFetchTask(key);
	}

	@Override
	@Transactional
	@PerfDuration(action = "persist", target = "Mysql")
	public int retryFailFetchTasks(DateTime dateTime) {
		// Returns the number of tasks moved from "Fail" back to "Pending".
		return fetchTaskRepository.retryFailTasks(dateTime);
	}

	@Override
	@Transactional
	@PerfDuration(action = "persist", target = "Mysql")
	public int clearFetchTasks(DateTime dateTime) {
		return fetchTaskRepository.clearTasks(dateTime);
	}

	@Override
	@Transactional
	@PerfDuration(action = "persist", target = "Mysql")
	public int clearFetchTasks(String hotelCode) {
		return fetchTaskRepository.clearTasks(hotelCode);
	}

/**
 * The container rejects this bean when the repository is not wired.
 */
@Required
public void setFetchTaskRepository(FetchTaskRepository<FetchTask> aFetchTaskRepository) {
this.fetchTaskRepository = aFetchTaskRepository;
}	
}
