/*
 * This is the contract for a job with a startup, a shutdown and a unit of work.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.scheduler;

public interface IScheduler {

    void execute();

    void startup();

    void shutdown();
}
