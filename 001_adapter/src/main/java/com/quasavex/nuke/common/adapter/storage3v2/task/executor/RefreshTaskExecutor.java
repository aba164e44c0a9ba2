/*
 * Contract for running one refresh task of a chosen IRefreshTask subtype.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.executor;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IRefreshTask;

public interface RefreshTaskExecutor<T extends IRefreshTask> {
    void execute(T refreshTask);
}
