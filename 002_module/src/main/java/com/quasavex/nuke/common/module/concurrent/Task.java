package com.quasavex.nuke.common.module.concurrent;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * A prioritised, keyed unit of work run by a {@link TaskExecuteManager}.
 * A higher priority runs first; tasks with the same key never run at the same time.
 */
public interface Task<Key, Result> extends Callable<Result> {

    int getPriority();

    Key getKey();

    /**
     * Snapshot of a task submitted to a {@link TaskExecuteManager}.
     */
    interface TaskStatus<Key, Result> {

        ExecuteStatus getStatus();

        Task<Key, Result> getTask();

        Date getSumitTime();

        Date getExecuteTime();

        Date getFinishTime();

        String getMessage();

        /**
         * @return millis spent running (so far), 0 if not started
         */
        long getExecutingInMillis();

        /**
         * @return millis since submit until finish (or now)
         */
        long getCostInMillis();
    }
}
