package com.quasavex.nuke.common.adapter.storage3.task;

import com.quasavex.nuke.common.adapter.storage3.task.entity.FetchTask;

/**
 * fetch task management.
 * 
 */
public interface FetchTaskManageJob {

    /**
     * submit fetch task.
     * 
     * @param fetchTask
     * @return true if submit success, false otherwise.
     */
    boolean submitTask(FetchTask fetchTask);

}
