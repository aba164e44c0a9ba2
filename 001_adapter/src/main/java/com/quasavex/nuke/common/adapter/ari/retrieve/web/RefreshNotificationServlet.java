/*
 * Turns a refresh notification for one hotel into pending update tasks and stores them. init takes
 * the task converter and the task repository from the Spring web application context, and service
 * uses both on every request. service reads the required parameters, an optional priority and
 * optional JSON properties. It then loads the hotel's retrieve tasks, builds update tasks through
 * getRefreshTasks, persists them and answers "ok". The supplier parameter is required but is only
 * written to the log.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.web;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTaskConvertor;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONParseException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RefreshNotificationServlet extends HttpServlet {
    private static final long serialVersionUID = -3265960584580889398L;
    private static final Logger log = LoggerFactory.getLogger(RefreshNotificationServlet.class);
    private IRetrieveTaskConvertor taskConvertor;
    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        WebApplicationContext applicationContext = WebApplicationContextUtils.getWebApplicationContext(config.getServletContext());
        // Both beans are looked up once per servlet instance and shared by every request that
        // service handles.
        taskConvertor = applicationContext.getBean(IRetrieveTaskConvertor.class);
        taskRepository = applicationContext.getBean(ITaskRepository.class);
        if (taskConvertor == null) {
            throw new IllegalStateException(new StringBuilder().append("Bean with class [").append(IRetrieveTaskConvertor.class).append("] is not found").toString());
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
        // The start and end parameters must parse as Joda ISO local dates, or the constructor
        // throws IllegalArgumentException out of service.
        LocalDate start = new LocalDate(getRequiredParameter(reqeust, "start"));
        LocalDate end = new LocalDate(getRequiredParameter(reqeust, "end"));
        // A missing or blank priority becomes 99. Otherwise the trimmed text is parsed, so " 5 "
        // gives 5, and a non-numeric value throws NumberFormatException.
        Integer priority = StringUtils.isBlank(reqeust.getParameter("priority")) ? 99 : Integer.parseInt(reqeust.getParameter("priority").trim());
        Properties properties = null;
        String propertiesText = reqeust.getParameter("properties");
        if (StringUtils.isNotBlank(propertiesText)) {
            try {
                // The text must be a JSON object that can be mapped onto Properties.
                properties = (Properties) JSON.toJavaObject(JSON.deserialize(new StringReader(propertiesText)), Properties.class);
            } catch (JSONParseException e) {
                // A parse failure is only logged, so properties stays null and the request goes on
                // as if none were sent.
                log.warn("Parse failed with [" + propertiesText + "]", e);
            }
        }
        log.info("Notify refreshing from supplier [{}] on hotel [{}] from [{}] to [{}] with change type [{}] and priority [{}]",
                new Object[]{supplier, hotelCode, start, end, type, priority});

        List<IRetrieveTask> tasks = taskRepository.getRetrieveTasksByHotelCode(hotelCode);
        List<IUpdateTask> refreshTasks = getRefreshTasks(tasks, type, start, end, priority, properties);
        taskRepository.persistent(refreshTasks);
        response.getWriter().write("ok");
    }

    /**
     * Builds one update task per distinct retrieve task key and returns them in HashMap order, not
     * input order. A null or empty input gives an empty list.
     */
    protected List<IUpdateTask> getRefreshTasks(List<IRetrieveTask> retrieveTasks, String type, LocalDate start, LocalDate end, Integer priority, Properties properties) {
        if (CollectionUtils.isEmpty(retrieveTasks)) {
            return Lists.newArrayList();
        }
        Map<Object, IUpdateTask> updateTasks = Maps.newHashMap();
        for (IRetrieveTask retrieveTask : retrieveTasks) {
            // Retrieve tasks whose type is not "Change" produce no update task.
            if (!"Change".equals(retrieveTask.getType())) {
                continue;
            }
            Object key = summary(retrieveTask);
            // Only the first retrieve task with a given summary key is converted, and later ones
            // with the same key are skipped. Two tasks that differ only in date range therefore
            // yield one update task.
            if (!updateTasks.containsKey(key)) {
                IUpdateTask updateTask = taskConvertor.toUpdateTask(retrieveTask);
                // The request's range, type and priority replace whatever the converter set, and
                // the status is reset to Pending.
                updateTask.setStart(start);
                updateTask.setEnd(end);
                updateTask.setStatus(Status.Pending);
                updateTask.setType(type);
                updateTask.setPriority(priority);
                // If the converted task has no properties, the request's properties are used, even
                // when they are null. Otherwise the request's entries are laid over the task's, so
                // {a=1, b=2} plus {b=3} gives {a=1, b=3}.
                if (updateTask.getProperties() == null) {
                    updateTask.setProperties(properties);
                } else {
                    Properties taskProperties = updateTask.getProperties();
                    if (properties != null) {
                        taskProperties.putAll(properties);
                        updateTask.setProperties(taskProperties);
                    }
                }
                updateTasks.put(key, updateTask);
            }
        }
        return Lists.newArrayList(updateTasks.values());
    }

    /**
     * Builds the dedup key by joining the toString of supplier, hotel, retrieve type, categories
     * and properties with "-", dropping null parts. For example, "S1", "H1", null, [A, B] and null
     * give "S1-H1-[A, B]".
     */
    protected Object summary(IRetrieveTask updateTask) {
        return Joiner.on("-").skipNulls().join(
                updateTask.getSupplierCode(),
                updateTask.getHotelCode(),
                updateTask.getRetrieveType(),
                updateTask.getRequestCategories(),
                updateTask.getProperties()
        );
    }

    protected String getRequiredParameter(HttpServletRequest reqeust, String name) {
        String value = reqeust.getParameter(name);
        // A missing or blank parameter throws IllegalArgumentException, which leaves service
        // before any repository call.
        if (StringUtils.isBlank(value)) {
            throw new IllegalArgumentException("Parameter [" + name + "] is required");
        }
        return value;
    }
}
