/*
 * Contract for carrying out one fetch task per call.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.executor;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;

public interface FetchTaskExecutor {
    void execute(IFetchTask fetchTask);
}
