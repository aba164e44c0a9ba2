/*
 * Contract for a background job: execute() is one unit of work, and startup and shutdown control
 * its schedule.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

public interface IScheduler {
    void execute();

    void startup();

    void shutdown();
}
