/*
 * Splits a flat collection of hotel change tasks into batches for processing. Tasks are first
 * keyed by hotel code plus start and end day offsets, and then each span's tasks are reduced to
 * one task per type. The batching loop then drains these spans, putting at most one span per hotel
 * in a batch and capping the batch size. As a result, a hotel with several spans is spread over
 * successive batches.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.support;

import com.quasavex.nuke.common.adapter.storage3v2.task.HotelChangeTaskMerger;
import com.quasavex.nuke.common.adapter.storage3v2.task.HotelDateSpanKey;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HotelChangeTaskMergerImpl implements HotelChangeTaskMerger {

    private static final Logger log = LoggerFactory.getLogger(HotelChangeTaskMergerImpl.class);

    private static final int DEFAULT_BATCH_SIZE = 100;

    /**
     * Upper bound on date spans per batch. The check runs after each add, so a value of 0 or less
     * still yields one span per batch.
     */
    private int hotelChangeTasksBatchSize = DEFAULT_BATCH_SIZE;

    @Override
    public List<Map<HotelDateSpanKey, Map<String, IHotelChangeTask>>> merge(Collection<IHotelChangeTask> tasks) {

        // Null or empty input yields an empty list, never null.
        if (CollectionUtils.isEmpty(tasks)) {
            return Lists.newArrayList();
        }

        // HashMultimap stores an equal task only once per key, so duplicates in the input collapse
        // here.
        Multimap<HotelDateSpanKey, IHotelChangeTask> tasksByHotelDateSpan = HashMultimap.create();
        for (IHotelChangeTask task : tasks) {
            tasksByHotelDateSpan.put(new HotelDateSpanKey(task.getHotelCode(), task.getStartDay(), task.getEndDay()), task);
        }

        List<Map<HotelDateSpanKey, Map<String, IHotelChangeTask>>> result = Lists.newArrayList();
        Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> tasksGroup = group(tasksByHotelDateSpan);

        // each batch holds at most one date span per hotel and at most hotelChangeTasksBatchSize spans
        while (!tasksGroup.isEmpty()) {
            Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> hotelChangeTasks = Maps.newHashMap();
            // Each pass walks the remaining spans and removes those it takes. The first entry seen
            // is always taken because the new batch holds no hotel yet, so every pass shrinks
            // tasksGroup and the loop ends. Example: hotel H with spans 0-30 and 31-60 and hotel K
            // with 0-30 give two batches, one with a span of H plus K's span, the next with H's
            // other span.
            Iterator<Map.Entry<HotelDateSpanKey, Map<String, IHotelChangeTask>>> iterator = tasksGroup.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<HotelDateSpanKey, Map<String, IHotelChangeTask>> next = iterator.next();
                HotelDateSpanKey hotelDateSpanKey = next.getKey();
                if (existTaskOfHotel(hotelChangeTasks, hotelDateSpanKey.getHotelCode())) {
                    continue;
                }
                hotelChangeTasks.put(hotelDateSpanKey, next.getValue());
                iterator.remove();
                if (hotelChangeTasks.size() >= hotelChangeTasksBatchSize) {
                    break;
                }
            }
            result.add(hotelChangeTasks);
        }
        // Compares the input task count with the number of batches, not spans.
        log.info("Split [{}] tasks to [{}] groups", tasks.size(), result.size());
        return result;
    }

    /**
     * Linear scan of the batch's keys by hotel code, so each check costs up to the current batch
     * size.
     */
    protected boolean existTaskOfHotel(Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> hotelChangeTasks, String hotelCode) {

        for (HotelDateSpanKey hotelDateSpanKey : hotelChangeTasks.keySet()) {
            if (hotelDateSpanKey.getHotelCode().equals(hotelCode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Within a span, tasks are keyed by type, and a later task of the same type replaces an
     * earlier one. Since HashMultimap gives no iteration order, which of them survives is not
     * defined.
     */
    protected Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> group(Multimap<HotelDateSpanKey, IHotelChangeTask> tasksByHotelDateSpan) {
        Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> tasksGroup = Maps.newHashMap();

        for (HotelDateSpanKey hotelDateSpanKey : tasksByHotelDateSpan.keySet()) {
            Collection<IHotelChangeTask> tasks = tasksByHotelDateSpan.get(hotelDateSpanKey);
            Map<String, IHotelChangeTask> hotelChangeTaskMap = Maps.newHashMap();
            for (IHotelChangeTask hotelChangeTask : tasks) {
                hotelChangeTaskMap.put(hotelChangeTask.getType(), hotelChangeTask);
            }
            tasksGroup.put(hotelDateSpanKey, hotelChangeTaskMap);
        }

        return tasksGroup;
    }


    public void setHotelChangeTasksBatchSize(int hotelChangeTasksBatchSize) {
        this.hotelChangeTasksBatchSize = hotelChangeTasksBatchSize;
    }
}
