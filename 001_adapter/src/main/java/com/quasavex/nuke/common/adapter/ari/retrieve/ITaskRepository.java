/*
 * Storage contract for retrieve tasks and update tasks, typed by the concrete task classes R and
 * U. It reads active tasks and stamps executed and retrieved times. It changes status and type in
 * bulk, persists update tasks and times out processing tasks past a deadline. It also clears old
 * or per-hotel update tasks and counts update tasks by status.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface ITaskRepository<R extends IRetrieveTask, U extends IUpdateTask> {

    List<R> getActiveRetrieveTasks();

    void updateExecutedTime(Collection<R> retrieveTasks, DateTime executedTime);

    void updateRetrievedTime(Collection<R> retrieveTasks, DateTime retrievedTime);

    void updateStatus(Collection<UpdateTask> tasks, Status status);

    void updateType(List<UpdateTask> tasks, String type);

    List<U> getActiveUpdateTasks();

    List<UpdateTask> getUpdateTasks(Status... status);

    void persistent(Collection<U> updateTasks);

    IUpdateTask getUpdateTask(final Object identity);

    void timeoutProcessingUpdateTask(final DateTime deadline);

    void clearUpdateTask(final DateTime deadline, final Status... status);

    void clearUpateTasks(final String hotelCode);

    List<R> getRetrieveTasksByHotelCode(final String hotelCode);

    Map<Status, Long> countUpdateTasks();
}
