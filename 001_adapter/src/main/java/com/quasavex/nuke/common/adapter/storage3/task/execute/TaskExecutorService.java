/*
 * Extends ExecutorService with submission of task templates that skips keys already submitted, a
 * lookup by key, an adjustable thread count and a view of submitted templates.
 */
package com.quasavex.nuke.common.adapter.storage3.task.execute;

import com.quasavex.nuke.common.adapter.storage3.task.Task;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

public interface TaskExecutorService<T extends Task> extends ExecutorService {

	boolean submitIfUnexecuted(TaskExecuteTemplate<T> taskExecuteTemplate);

	boolean isSubmitted(Object key);

	int getMaxTaskExecuteThreads();

	void setMaxTaskExecuteThreads(int maxTaskExecuteThreads);

	Collection<TaskExecuteTemplate<T>> getSubmittedTaskExecuteTemplates();
}
