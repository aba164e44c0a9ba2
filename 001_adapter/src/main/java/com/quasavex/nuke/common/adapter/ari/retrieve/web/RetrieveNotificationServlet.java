/*
 * Handles a retrieve notification for one hotel by running that hotel's matching retrieve tasks at
 * once. init takes the task executor and the task repository from the Spring web application
 * context. service reads the required parameters and loads the hotel's tasks. It filters them with
 * getRefreshTasks, stamps the selected tasks with the current time, then hands them to the
 * executor and answers "ok".
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.web;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTaskExecutor;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.RetrieveTask;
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
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RetrieveNotificationServlet extends HttpServlet {
    private static final long serialVersionUID = -3265960584580889398L;
    private static final Logger log = LoggerFactory.getLogger(RetrieveNotificationServlet.class);
    private IRetrieveTaskExecutor retrieveTaskExecutor;
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
        retrieveTaskExecutor = applicationContext.getBean(IRetrieveTaskExecutor.class);
        taskRepository = applicationContext.getBean(ITaskRepository.class);
        if (retrieveTaskExecutor == null) {
            throw new IllegalStateException(new StringBuilder().append("Bean with class [").append(IRetrieveTaskExecutor.class).append("] is not found").toString());
        }
        if (taskRepository == null) {
            throw new IllegalStateException(new StringBuilder().append("Bean with class [").append(ITaskRepository.class).append("] is not found").toString());
        }
    }


    @Override
    protected void service(HttpServletRequest reqeust, HttpServletResponse response) throws ServletException, IOException {
        String supplier = getRequiredParameter(reqeust, "supplier");
        String hotelCode = getRequiredParameter(reqeust, "hotel");
        String type = getRequiredParameter(reqeust, "type");
        // The start and end parameters must parse as Joda ISO local dates, or
        // IllegalArgumentException leaves service before any repository call.
        LocalDate start = new LocalDate(getRequiredParameter(reqeust, "start"));
        LocalDate end = new LocalDate(getRequiredParameter(reqeust, "end"));
        log.info("Notify retrieving from supplier [{}] on hotel [{}] from [{}] to [{}] with change type [{}]",
                new Object[]{supplier, hotelCode, start, end, type});

        List<IRetrieveTask> tasks = taskRepository.getRetrieveTasksByHotelCode(hotelCode);
        List<IRetrieveTask> refreshTasks = getRefreshTasks(tasks, type, start, end);
        // The executed time is recorded before execution starts, and the call is made even when
        // the list is empty.
        taskRepository.updateExecutedTime(refreshTasks, new DateTime());
        if (CollectionUtils.isNotEmpty(refreshTasks)) {
            retrieveTaskExecutor.execute(refreshTasks);
        }
        response.getWriter().write("ok");
    }

    /**
     * Keeps "Change" tasks whose range, widened by one day on each side, fully contains the
     * requested start to end. A null or empty input gives an empty list.
     */
    protected List<IRetrieveTask> getRefreshTasks(List<IRetrieveTask> tasks, String type, LocalDate start, LocalDate end) {
        if (CollectionUtils.isEmpty(tasks)) {
            return Lists.newArrayList();
        }
        List<IRetrieveTask> refreshTasks = Lists.newArrayList();
        for (IRetrieveTask task : tasks) {
            if (!"Change".equals(task.getType())) {
                continue;
            }
            // The next-fire check applies only to RetrieveTask instances. Tasks of other
            // IRetrieveTask types go straight to the range test.
            if (task instanceof RetrieveTask) {
                RetrieveTask retrieveTask = (RetrieveTask) task;
                DateTime nextFireTime = retrieveTask.nextFireTime();
                DateTime now = new DateTime();
                // skip tasks that will fire on their own at least a day from now
                if (nextFireTime.isAfter(now) && Days.daysBetween(now, nextFireTime).getDays() >= 1) {
                    continue;
                }
            }
            LocalDate taskStart = task.getStart().minusDays(1);
            LocalDate taskEnd = task.getEnd().plusDays(1);
            // For a task running from day 10 to day 20, a request from day 9 to day 15 is kept. A
            // request from day 8 to day 15 is dropped because it starts before the widened start
            // on day 9.
            if (start.compareTo(taskStart) >= 0 && end.compareTo(taskEnd) <= 0) {
                refreshTasks.add(task);
            }
        }
        return refreshTasks;
    }

    protected String getRequiredParameter(HttpServletRequest reqeust, String name) {
        String value = reqeust.getParameter(name);
        if (StringUtils.isBlank(value)) {
            throw new IllegalArgumentException("Parameter [" + name + "] is required");
        }
        return value;
    }
}
