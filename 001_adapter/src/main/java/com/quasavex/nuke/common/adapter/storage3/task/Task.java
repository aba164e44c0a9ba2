package com.quasavex.nuke.common.adapter.storage3.task;

/**
 * fetch task interface.
 * 
 */
public interface Task {

    /**
     * Implicitly public static final. Implementations may return it from getPriority.
     */
    Integer DEFAULT_PRIORITY = 5;

    /**
     * get task priority.
     * 
     * @return priority
     */
    Integer getPriority();

    /**
     * unique key of task.
     * 
     * @return unique key
     */
    Object getKey();

}
