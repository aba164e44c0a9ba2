/*
 * Takes a change notification for one hotel and date range and finds the retrieve tasks stored for
 * that hotel. It keeps the Change-type tasks whose day window overlaps the range, submits each one
 * to the job manager, and replies "ok". init pulls both collaborators from the Spring web
 * application context, so it must run before service. All five request parameters are required,
 * and a missing or blank one throws IllegalArgumentException before any lookup.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.web;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateJobManager;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.avail.update.UpdateType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RetrieveNotificationServlet extends HttpServlet {

	private static final long serialVersionUID = -3265960584580889398L;

	private static final Logger log = LoggerFactory.getLogger(RetrieveNotificationServlet.class);

	private ITaskRepository<IRetrieveUpdateTask> taskRepository;

	private IRetrieveUpdateJobManager retrieveUpdateJobManager;

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Called first so the servlet config is stored before the context is looked up.
		super.init(config);
		WebApplicationContext applicationContext = WebApplicationContextUtils
				.getWebApplicationContext(config.getServletContext());
		// Spring's getBean by type needs exactly one matching bean in the context.
		this.taskRepository = applicationContext
				.getBean(ITaskRepository.class);
		this.retrieveUpdateJobManager = applicationContext
				.getBean(IRetrieveUpdateJobManager.class);
		if (this.taskRepository == null) {
			throw new IllegalStateException("Bean with class ["
					+ ITaskRepository.class + "] is not found");
		}
		if (this.retrieveUpdateJobManager == null) {
			throw new IllegalStateException("Bean with class ["
					+ IRetrieveUpdateJobManager.class + "] is not found");
		}
	}

	@Override
	protected void service(HttpServletRequest reqeust,
			HttpServletResponse response) throws ServletException, IOException {
		String supplier = this.getRequiredParameter(reqeust, "supplier");
		String hotelCode = this.getRequiredParameter(reqeust, "hotel");
		String type = this.getRequiredParameter(reqeust, "type");
		// Joda parses ISO-8601 text in yyyy-MM-dd form, and malformed input throws
		// IllegalArgumentException.
		LocalDate start = new LocalDate(this.getRequiredParameter(reqeust, "start"));
		LocalDate end = new LocalDate(this.getRequiredParameter(reqeust, "end"));
		log.info(
				"Notify retrieving from supplier [{}] on hotel [{}] from [{}] to [{}] with change type [{}]",
				new Object[] {
						supplier,
						hotelCode,
						start,
						end,
						type
				});
		List<IRetrieveUpdateTask> tasks = this.taskRepository
				.getTasksByHotelCode(hotelCode);
		List<IRetrieveUpdateTask> refreshTasks = this.getRefreshTasks(tasks, type, start, end);
		for (IRetrieveUpdateTask task : refreshTasks) {
			log.debug(
					"Submit refresh task on hotel [{}] with start [{}], end [{}] and since [{}]",
					new Object[] {
								hotelCode,
								task.getStartDay(),
								task.getEndDay(),
								task.getLastRetrievedTime()
						});
			// Tasks are submitted one by one in the order the repository returned them.
			this.retrieveUpdateJobManager.submitRetrieveUpdateTask(task);
		}
		// Written even when no task matched.
		response.getWriter().write("ok");
	}

	/**
	 * Converts the notified dates to day offsets from today and widens them by one day on each
	 * side. A task is kept when its inclusive startDay..endDay window overlaps them. Example:
	 * start is today+3 and end is today+5, giving 2..6. A task covering 0..1 is skipped because 2
	 * > 1, while one covering 0..2 is kept.
	 */
	private List<IRetrieveUpdateTask> getRefreshTasks(List<IRetrieveUpdateTask> tasks,
			final String type, final LocalDate start, final LocalDate end) {
		if (CollectionUtils.isEmpty(tasks)) {
			return Lists.newArrayList();
		}
		// Uses the current date in the JVM default time zone.
		LocalDate now = new LocalDate();
		Integer changedStartDay = Days.daysBetween(now, start).getDays() - 1;
		Integer changedEndDay = Days.daysBetween(now, end).getDays() + 1;
		List<IRetrieveUpdateTask> refreshTasks = Lists.newArrayList();
		for (IRetrieveUpdateTask task : tasks) {
			// With the constant on the left, a task whose type is null just doesn't match.
			if (!UpdateType.UPDATE_TYPE_CHANGE.equals(task.getType())) {
				continue;
			}
			Integer startDay = task.getStartDay();
			Integer endDay = task.getEndDay();
			// Unboxing here throws NullPointerException if a task's startDay or endDay is null.
			if (changedEndDay < startDay || changedStartDay > endDay) {
				continue;
			}
			refreshTasks.add(task);
		}
		return refreshTasks;
	}


	/**
	 * Rejects null, empty and whitespace-only values.
	 */
	protected String getRequiredParameter(HttpServletRequest reqeust, String name) {
		String value = reqeust.getParameter(name);
		if (StringUtils.isBlank(value)) {
			throw new IllegalArgumentException("Parameter [" + name + "] is required");
		}
		return value;
	}
}
