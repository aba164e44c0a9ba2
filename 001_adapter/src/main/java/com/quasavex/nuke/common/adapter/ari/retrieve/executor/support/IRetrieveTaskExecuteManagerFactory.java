/*
 * Hands out one task manager per supplier code for tasks that pair a RetrieveTarget with its
 * retrieve tasks. It also reports each manager's task status keyed by manager and shuts all
 * managers down.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract interface IRetrieveTaskExecuteManagerFactory {
  public abstract TaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>> getTaskManager(String supplierCode);

  public abstract Map<String, Collection<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>> getTasksStatus();

  public abstract void shutdown();
}
