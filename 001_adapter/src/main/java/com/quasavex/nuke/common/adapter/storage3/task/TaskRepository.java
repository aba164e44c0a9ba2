/*
 * Source of tasks to activate and sink for tasks that are finished.
 */
package com.quasavex.nuke.common.adapter.storage3.task;

import java.util.List;

/**
 * task repository.
 * 
 */
public interface TaskRepository<T extends Task> {

	List<T> getActiveTaskList();
	
	void finishTask(T task);
	
}
