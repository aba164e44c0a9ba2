package com.quasavex.nuke.common.module.concurrent;

import java.util.Collection;
import java.util.concurrent.Future;

/**
 * Runs {@link Task}s by priority and keeps the status of each.
 */
public interface TaskExecuteManager<K> {

    <R> Future<R> submit(Task<K, R> task);

    /**
     * Submits the tasks and waits until all of them are done.
     */
    void invokeAll(Collection<? extends Task<K, ?>> tasks);

    /**
     * @return the status of queued and running tasks, and of the last finished task of each key
     */
    Collection<? extends Task.TaskStatus<K, ?>> getTasksStatus();

    void shutdown();
}
