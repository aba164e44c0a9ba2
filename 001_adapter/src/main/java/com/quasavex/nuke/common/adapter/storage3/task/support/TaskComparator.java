package com.quasavex.nuke.common.adapter.storage3.task.support;

import com.quasavex.nuke.common.adapter.storage3.task.Task;

import java.util.Comparator;

/**
 * Comparator for comparing two Task objects, the priority of the Task object
 * will be compared
 */
public class TaskComparator<T extends Task> implements Comparator<T> {

	@Override
	public int compare(T o1, T o2) {
		Integer priority1 = o1.getPriority() == null ? Task.DEFAULT_PRIORITY
				: o1.getPriority();
		Integer priority2 = o2.getPriority() == null ? Task.DEFAULT_PRIORITY
				: o2.getPriority();
		// The arguments are swapped so higher priority sorts first. A null priority counts as
		// Task.DEFAULT_PRIORITY.
		return priority2.compareTo(priority1);
	}

}
