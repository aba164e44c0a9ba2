/*
 * Contract for processing a batch of hotel change tasks in one call.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.executor;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;

import java.util.Collection;

public interface HotelChangeTaskExecutor {
    void execute(Collection<IHotelChangeTask> tasks);
}
