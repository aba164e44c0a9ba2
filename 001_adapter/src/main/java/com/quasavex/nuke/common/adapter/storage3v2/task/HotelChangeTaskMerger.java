/*
 * Groups hotel change tasks into batches; each batch maps a HotelDateSpanKey to tasks keyed by a
 * string.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task;

import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface HotelChangeTaskMerger {
    List<Map<HotelDateSpanKey, Map<String, IHotelChangeTask>>> merge(Collection<IHotelChangeTask> hotelChangeTasks);
}
