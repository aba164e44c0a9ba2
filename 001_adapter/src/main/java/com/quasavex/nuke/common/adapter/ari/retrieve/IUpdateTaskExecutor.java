/*
 * Accepts one update task through either execute or submit.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

public interface IUpdateTaskExecutor {

    void execute(IUpdateTask updateTask);

    void submit(IUpdateTask updateTask);
}
