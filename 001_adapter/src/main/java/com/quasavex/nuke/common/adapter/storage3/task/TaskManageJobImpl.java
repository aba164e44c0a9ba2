/*
 * Runs tasks on a thread pool and periodically re-submits the repository's active tasks.
 * afterPropertiesSet creates the pool service and a single-threaded scheduler whose TaskActivator
 * fetches, sorts and submits the active list. submitTask feeds single tasks into the same
 * submitIfUnexecuted path. Each task is wrapped with the shared executor and comparator, and the
 * pool service decides whether to take it. Repository, executor and settings must be set before
 * afterPropertiesSet.
 */
package com.quasavex.nuke.common.adapter.storage3.task;

import com.quasavex.nuke.common.adapter.storage3.task.execute.TaskExecuteTemplate;
import com.quasavex.nuke.common.adapter.storage3.task.execute.TaskExecutorService;
import com.quasavex.nuke.common.adapter.storage3.task.execute.TaskThreadPoolExecutor;
import com.quasavex.nuke.common.adapter.storage3.task.support.TaskComparator;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import com.quasavex.nuke.common.module.concurrent.SingleThreadFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * fetch task management.
 * 
 */
public class TaskManageJobImpl<T extends Task> implements TaskManageJob<T>, InitializingBean,DisposableBean {

	/** Logger available to subclasses */
	protected final Log log = LogFactory.getLog(getClass());
	
	public static final int DEFAULT_ACTIVE_TASK_PERIOD = 5 * 60;// 5 minute
	
	public static final int DEFAULT_MAX_TASK_EXECUTE_THREAD = 10;
	
	protected int activeTaskPeriod = DEFAULT_ACTIVE_TASK_PERIOD; //seconds
	
	protected int maxTaskExecuteThreads = DEFAULT_MAX_TASK_EXECUTE_THREAD;
	
	private TaskExecutorService<T> taskExecutorService;
	
	private ScheduledExecutorService taskActivatorScheduledExecutorService;
	
	/**
	 * Orders the activator's sorted list and is also handed to every execute template;
	 * setFetchTaskComparator replaces it.
	 */
	protected Comparator<T> taskComparator = new TaskComparator<T>();
	
	protected TaskRepository<T> taskRepository;
	
	protected TaskExecutor<T> taskExecutor;
	
	
	@Override
	public void afterPropertiesSet() throws Exception {
		
		if (log.isInfoEnabled()) {		
			log.info("fetch task job setup completely ! active task period : " + activeTaskPeriod + "(second), max task execute threads : " + maxTaskExecuteThreads);
		}
		
		//init task executor service
		taskExecutorService = createTaskExecutorService();
		
		//scheduled schedule
		taskActivatorScheduledExecutorService = new ScheduledThreadPoolExecutor(1, new SingleThreadFactory("timed.fetch.task"));
		// The first run comes 5 seconds after setup, then every activeTaskPeriod seconds, for
		// example every 300 with the default. A period of zero or less makes scheduleAtFixedRate
		// throw IllegalArgumentException.
		taskActivatorScheduledExecutorService.scheduleAtFixedRate(new TaskActivator(), 5L, activeTaskPeriod, TimeUnit.SECONDS);
		
	}
	
	/**
	 * task activator.
	 * 
	 */
	private class TaskActivator implements Runnable {

		@Override
		public void run() {
			
			// Every Throwable is caught because an exception escaping a fixed-rate task would
			// cancel all of its later runs.
			try {
				
				// The submitted-template listing is only gathered when debug logging is on.
				if(log.isDebugEnabled()) {
					Collection<TaskExecuteTemplate<T>> submittedFetchTask = taskExecutorService.getSubmittedTaskExecuteTemplates();
					log.debug("Total [" + submittedFetchTask.size() + "] submitted TaskExecutors"); 		
					for(TaskExecuteTemplate<T> each : submittedFetchTask) {
						log.debug(each);
					}
				}
				
				List<T> activeTaskList = taskRepository.getActiveTaskList();
				// Sorts the repository's list in place, so getActiveTaskList must return a
				// modifiable list.
				Collections.sort(activeTaskList, taskComparator); // sort task list, priority top
				
				if (log.isInfoEnabled()) {
					log.info("Active task list size [" + activeTaskList.size() + "]");
				}
				
				for (T each : activeTaskList) {
					submitIfUnexecuted(each);
				}
				
			} catch (Throwable throwable) {
				log.error("Active fetch task error", throwable);
			}
			
		}
		
	}
	
	@Override
	public boolean submitTask(T fetchTask) {
	    if (fetchTask == null) {
	        throw new IllegalArgumentException("The argument 'fetchTask' cannot be null");
        }
        
        // Returns false when the executor service declines the task, the same outcome as on the
        // periodic path.
        return submitIfUnexecuted(fetchTask);
    }
	
	private boolean submitIfUnexecuted(T task) {
		
		// A new template is built for every call; whether a duplicate is rejected is up to the
		// service's submitIfUnexecuted.
		TaskExecuteTemplate<T> executeTemplate = new TaskExecuteTemplate<T>(task, taskExecutor, taskComparator);
		boolean submitted = taskExecutorService.submitIfUnexecuted(executeTemplate);
		
		if (submitted && log.isInfoEnabled()) {
			log.info("Submit fetch task : " + task);
		}
		return submitted;
	}
	
	/**
	 * create storage task executor service.
	 * 
	 */
	protected TaskExecutorService<T> createTaskExecutorService() {
		// Subclasses may override this to supply another service. The pool is sized by
		// maxTaskExecuteThreads as it stands when afterPropertiesSet runs.
		TaskThreadPoolExecutor<T> taskThreadPoolExecutor = new TaskThreadPoolExecutor<T>(maxTaskExecuteThreads, taskRepository);
		taskThreadPoolExecutor.setThreadFactory(new CustomizableThreadFactory("fetch-task-executor"));
		return taskThreadPoolExecutor;
       
	}
	
	public TaskExecutorService<T> getTaskExecutorService() {
		return taskExecutorService;
	}
	
	@Override
	public void destroy() throws Exception {
		taskExecutorService.shutdown();
		// The scheduler's shutdown stops further activator runs but does not wait for one in
		// progress.
		taskActivatorScheduledExecutorService.shutdown();
	}
	
	public void setFetchTaskComparator(Comparator<T> fetchTaskComparator) {
		this.taskComparator = fetchTaskComparator;
	}

	public void setTaskRepository(TaskRepository<T> taskRepository) {
		this.taskRepository = taskRepository;
	}

	public void setTaskExecutor(TaskExecutor<T> taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	public void setMaxTaskExecuteThreads(int maxTaskExecuteThread) {
	
		if(log.isInfoEnabled()) {
			log.info("Set max task execute threads " + maxTaskExecuteThread);
		}
		
		// Before afterPropertiesSet only the field changes; afterwards the live service is resized
		// too.
		if(taskExecutorService != null) {
			taskExecutorService.setMaxTaskExecuteThreads(maxTaskExecuteThread);
		}
		
		this.maxTaskExecuteThreads = maxTaskExecuteThread;
	}
	
	public void setActiveTaskPeriod(int activeTaskPeriod) {
		// Read only by afterPropertiesSet, so a later change does not reschedule the activator.
		this.activeTaskPeriod = activeTaskPeriod;
	}
	
}
