package com.quasavex.nuke.common.module.concurrent;

/**
 * Status of a task in a {@link TaskExecuteManager}.
 */
public enum ExecuteStatus {
    /** picked by a thread, waiting for a task with the same key to finish */
    Lock(true),
    /** dropped before it ran */
    Cancel(false),
    /** ended with an exception */
    Error(false),
    Executing(true),
    /** queued */
    Wait(true),
    Finish(false);

    private final boolean running;

    ExecuteStatus(boolean running) {
        this.running = running;
    }

    /**
     * @return true while the task is queued or running
     */
    public boolean isRunning() {
        return running;
    }
}
