package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.AbstractRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.ErrorMessage;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.AbstractRetrieveTaskRepository;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;
import com.quasavex.nuke.common.module.hibernate.entity.IEntity;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@TraceWatch
public class DefaultRetrieveTaskRepository<T extends AbstractRetrieveTask> extends AbstractRetrieveTaskRepository<T> {

	/**
	 * Upper bound on the number of ids sent in one update statement.
	 */
	private static final Integer DEFAULT_BATCH_UPDATE_SIZE = 2000;

	private IRetrieveTaskDao<T> retrieveTaskDao;
	private IErrorMessageDao errorMessageDao;

	private Integer batchUpdateSize = DEFAULT_BATCH_UPDATE_SIZE;

	@PerfDuration(target = "Mysql", action = "query")
	@Override
	@Transactional(readOnly = true)
	public List<T> getTasksByHotelCode(String hotelCode) {
		// Filters in memory over every stored task, so each call loads the whole table. hotelCode
		// must be non-null; tasks with a null hotel code never match.
		List<T> tasks = Lists.newArrayList();
		for (T task : retrieveTaskDao.queryAll()) {
			if (hotelCode.equals(task.getHotelCode()))
				tasks.add(task);
		}
		return tasks;
	}

	@PerfDuration(target = "Mysql", action = "persist")
	@Transactional
	@Override
	public void updateExecutedTime(Collection<T> tasks, DateTime executedTime) {

		// The set drops duplicate and null ids, so each task is updated at most once. An empty or
		// id-less input issues no update.
		Set<Long> taskIds = Sets.newHashSet();
		for (T task : tasks) {
			if (task.getId() != null)
				taskIds.add(task.getId());
		}

		// 分批更新，避免生成sql太长
		for (List<Long> batchTaskIds : Lists.partition(Lists.newArrayList(taskIds), batchUpdateSize)) {
			// For example, 4500 distinct ids with the default size of 2000 give three updates of
			// 2000, 2000 and 500 ids.
			retrieveTaskDao.updateExecutedTime(Sets.newHashSet(batchTaskIds), executedTime);
		}
	}

	@PerfDuration(target = "Mysql", action = "persist")
	@TraceWatch
	@Transactional
	@Override
	public void success(IRetrieveUpdateTask task, DateTime fireTime) {
		// Tasks that are not DomainObjects, have no id, or are no longer stored are skipped
		// without error.
		if (!(task instanceof DomainObject))
			return;

		Long taskId = ((DomainObject) task).getId();
		Date lastModifyDate = ((DomainObject) task).getLastModifyDate();

		if (taskId == null)
			return;

		T persistentTask = retrieveTaskDao.loadById(taskId);
		if (persistentTask == null)
			return;

		// 任务有没有更新过
		if (ObjectUtils.equals(lastModifyDate, persistentTask.getLastModifyDate())) {
			// The retrieved time is written only when the stored last-modify date still equals the
			// caller's copy. A task edited since it was loaded keeps its old retrieved time. Two
			// null dates count as equal.
			retrieveTaskDao.updateRetrievedTime(Sets.newHashSet(taskId), fireTime);
		}
	}

	@PerfDuration(target = "Mysql", action = "persist")
	@TraceWatch
	@Transactional
	@Override
	public void fail(IRetrieveUpdateTask task, String action, Throwable t) {
		// Every failure is saved as a new error row. The key holds the entity id as text ("null"
		// when an IEntity has no id) and stays unset for tasks that are not IEntity.
		ErrorMessage message = new ErrorMessage(action, t);

		message.setDetail(task.toString());
		message.setHotel(task.getHotelCode());

		if (task instanceof IEntity)
			message.setKey(String.valueOf(((IEntity<Long>) task).getId()));

		message.setSupplier(task.getSupplierCode());

		errorMessageDao.save(message);
	}

	@Override
	protected String getCronExpression(T task) {
		return task.getCronExpression();
	}

	@Override
	protected DateTime getLastExecutedDate(T task) {
		return task.getLastExecutedDate();
	}

	@Override
	protected List<T> getAllRetrieveTasks() {
		return retrieveTaskDao.queryAll();
	}

	@Required
	public void setRetrieveTaskDao(IRetrieveTaskDao<T> retrieveTaskDao) {
		this.retrieveTaskDao = retrieveTaskDao;
	}

	@Required
	public void setErrorMessageDao(IErrorMessageDao errorMessageDao) {
		this.errorMessageDao = errorMessageDao;
	}

	/**
	 * Must be positive when updateExecutedTime runs: Lists.partition rejects zero or negative
	 * sizes, and a null value fails on unboxing.
	 */
	public void setBatchUpdateSize(Integer batchUpdateSize) {
		this.batchUpdateSize = batchUpdateSize;
	}

}
