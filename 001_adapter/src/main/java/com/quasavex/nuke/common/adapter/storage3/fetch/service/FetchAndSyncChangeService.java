/*
 * Declares one operation that fetches and syncs changes for the given conditions, returning a
 * string.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service;

import com.quasavex.nuke.common.adapter.storage3.task.entity.TaskType;

public interface FetchAndSyncChangeService {

    String fetchAndSyncChange(Conditions conditions, TaskType taskType, String updateType);
}
