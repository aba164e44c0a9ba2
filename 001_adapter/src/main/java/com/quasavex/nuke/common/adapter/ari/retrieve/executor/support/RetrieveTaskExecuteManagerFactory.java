/*
 * Creates and caches one thread-pool task manager per supplier code, whose tasks each pair a
 * RetrieveTarget with the retrieve tasks bound for it, and reports their state as a flat string
 * map for status monitoring. getTaskManager builds managers lazily into a concurrent map keyed by
 * the upper-cased supplier code. getTasksStatus and status read that map, and shutdown stops every
 * manager and empties it. setThreadSize updates running managers and also sets the size handed to
 * managers created later.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;
import com.quasavex.nuke.common.module.concurrent.ExecuteStatus;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;
import com.quasavex.nuke.common.module.concurrent.ThreadPoolTaskExecuteManager;
import com.quasavex.nuke.common.module.rpc.status.StatusAware;
import com.google.common.base.Joiner;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class RetrieveTaskExecuteManagerFactory implements IRetrieveTaskExecuteManagerFactory, StatusAware {
  private static final String STATUS_KEY = "retrieve-change-task-executor";
  private static final String KEY_TOTAL = "total";
  private static final String KEY_SUPPLIERS = "suppliers";
  private static final String KEY_TOTAL_DOT = "total.";
  private static final String KEY_DETAIL_DOT = "detail.";
  private static final String KEY_KEYS_DOT = "keys.";
  /**
   * Rank per status used by sort, putting locked tasks first and finished ones last; filled in the
   * static block.
   */
  private static final Map<ExecuteStatus, Integer> SORT_RULES = Maps.newHashMap();
  /**
   * Stays null until setThreadSize is called; whatever it holds is passed to each manager created
   * afterwards.
   */
  private Integer threadSize = null;
  private final ConcurrentMap<String, ThreadPoolTaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>>> taskManagers = 
    Maps.newConcurrentMap();

  public TaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>> getTaskManager(String supplierCode) {
    String key = getManagerKey(supplierCode);
    ThreadPoolTaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>> manager = this.taskManagers.get(key);
    if (manager != null) {
      return manager;
    }

    // Double-checked creation: the lock-free get above serves the common case, and the second get
    // inside the lock stops two threads that both missed from each building a manager for the same
    // supplier.
    synchronized (this.taskManagers) {
      manager = this.taskManagers.get(key);
      if (manager != null) {
        return manager;
      }
      // The second argument is the key plus "_RetrieveChanges", e.g. supplier "abc" gives
      // "ABC_RetrieveChanges".
      manager = new ThreadPoolTaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>>(this.threadSize, 
        key + "_RetrieveChanges");
      this.taskManagers.put(key, manager);
      return manager;
    }
  }

  public Map<String, Collection<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>> getTasksStatus() {
    // One entry per manager, keyed by the upper-cased supplier code.
    Map<String, Collection<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>> allTaskStatus = Maps.newHashMap();
    Iterator<Map.Entry<String, ThreadPoolTaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>>>> it = this.taskManagers.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, ThreadPoolTaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>>> entry = it.next();
      String key = entry.getKey();
      Collection<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>> tasksStatus = entry.getValue().getTasksStatus();
      allTaskStatus.put(key, tasksStatus);
    }
    return allTaskStatus;
  }

  /**
   * Holds the instance monitor while stopping every manager, then clears the map so a later
   * getTaskManager builds a fresh manager.
   */
  public synchronized void shutdown() {
    Iterator<ThreadPoolTaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>>> iterator = this.taskManagers.values().iterator();
    while (iterator.hasNext()) {
      TaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>> each = iterator.next();
      each.shutdown();
    }
    this.taskManagers.clear();
  }

  @Override
  public String getStatusPrefix() {
    return STATUS_KEY;
  }

  @Override
  public Set<String> getStatusKeys() {
    return Sets.newHashSet(KEY_TOTAL, KEY_SUPPLIERS, KEY_TOTAL_DOT, KEY_DETAIL_DOT, KEY_KEYS_DOT);
  }

  @Override
  public Map<String, String> status() {
    // Flattens every manager's tasks into string entries: total counts all tasks, suppliers lists
    // the manager keys comma-joined, and within each supplier the sorted tasks are numbered from
    // 0, so index i gets its own detail.<supplier>.<i>.<field> entries.
    Map<String, String> map = new HashMap<String, String>();
    int total = 0;
    Map<String, Collection<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>> tasksStatus = getTasksStatus();
    map.put(KEY_SUPPLIERS, Joiner.on(",").join(tasksStatus.keySet()));
    Iterator<Map.Entry<String, Collection<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>>> it = tasksStatus.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, Collection<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>> entry = it
        .next();
      String supplierCode = entry.getKey();
      List<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>> datas = 
        Lists.newArrayList(entry.getValue());
      // Sorting before numbering makes the indices follow rank order, so tasks sharing a status
      // get consecutive indices.
      sort(datas);
      total += datas.size();

      // Collects task indices by status in insertion order; e.g. sorted statuses Lock, Executing,
      // Executing yield Lock with [0] and Executing with [1, 2].
      ListMultimap<ExecuteStatus, Integer> keys = LinkedListMultimap.create();
      for (int i = 0; i < datas.size(); i++) {
        Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?> data = datas
          .get(i);
        ExecuteStatus status = data.getStatus();
        keys.put(status, i);

        List<String> details = Lists.newArrayList();
        Task<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?> task = data.getTask();
        for (IRetrieveTask retrieveTask : task.getKey().getValue()) {
          // Each retrieve task becomes identity~hotelCode~since~start~end; the list is
          // comma-joined into the .details entry below.
          details.add(retrieveTask.getIdentity() + "~" + 
            retrieveTask.getHotelCode() + "~" + 
            retrieveTask.getSince() + "~" + 
            retrieveTask.getStart() + "~" + 
            retrieveTask.getEnd());
        }

        // Address and retrieveType come from the RetrieveTarget held as the task's entry key; that
        // entry's value list was expanded into details above.
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".address", task.getKey().getKey().getAddress());
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".status", String.valueOf(data.getStatus()));
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".sumitTime", String.valueOf(data.getSumitTime()));
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".executeTime", String.valueOf(data.getExecuteTime()));
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".finishTime", String.valueOf(data.getFinishTime()));
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".retrieveType", String.valueOf(task.getKey().getKey().getRetrieveType()));
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".message", data.getMessage());
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".executingTime", String.valueOf(data.getExecutingInMillis()));
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".costTime", String.valueOf(data.getCostInMillis()));
        map.put(KEY_DETAIL_DOT + supplierCode + "." + i + ".details", Joiner.on(",").join(details));
      }
      // Values of a LinkedListMultimap come out in insertion order, so this lists every index from
      // 0 to n-1 in sort order.
      map.put(KEY_DETAIL_DOT + supplierCode + ".keys", Joiner.on(",").join(keys.values()));
      Iterator<Map.Entry<ExecuteStatus, Collection<Integer>>> iterator = keys.asMap().entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<ExecuteStatus, Collection<Integer>> next = iterator.next();
        // For the example above this writes total.<supplier>.Lock=1, total.<supplier>.Executing=2,
        // keys.<supplier>.Lock=0 and keys.<supplier>.Executing=1,2.
        map.put(KEY_TOTAL_DOT + supplierCode + "." + next.getKey(), String.valueOf(next.getValue().size()));
        map.put(KEY_KEYS_DOT + supplierCode + "." + next.getKey(), Joiner.on(",").join(next.getValue()));
      }
    }

    map.put(KEY_TOTAL, String.valueOf(total));
    return map;
  }
  /**
   * Orders by SORT_RULES rank, then by submit time, both ascending. A status absent from
   * SORT_RULES maps to null, which CompareToBuilder places before any ranked status.
   */
  protected void sort(List<? extends Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>> datas) {
    if (CollectionUtils.isEmpty(datas)) {
      return;
    }
    Collections.sort(datas, new Comparator<Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?>>() {
      public int compare(Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?> status1, Task.TaskStatus<Map.Entry<RetrieveTarget, List<IRetrieveTask>>, ?> status2) {
        return new CompareToBuilder()
          .append(SORT_RULES.get(status1.getStatus()), SORT_RULES.get(status2.getStatus()))
          .append(status1.getSumitTime(), status2.getSumitTime())
          .toComparison();
      }
    });
  }

  protected String getManagerKey(String supplierCode)
  {
    // Upper-casing makes supplier codes that differ only in case share one manager.
    return StringUtils.upperCase(supplierCode);
  }

  /**
   * Pushes the new limit to every existing manager through setMaxThreadSize and keeps it for
   * managers built later.
   */
  public void setThreadSize(Integer threadSize) {
    this.threadSize = threadSize;
    for (ThreadPoolTaskExecuteManager<Map.Entry<RetrieveTarget, List<IRetrieveTask>>> each : this.taskManagers.values())
      each.setMaxThreadSize(threadSize);
  }

  static
  {
    SORT_RULES.put(ExecuteStatus.Lock, 0);
    SORT_RULES.put(ExecuteStatus.Cancel, 1);
    SORT_RULES.put(ExecuteStatus.Error, 2);
    SORT_RULES.put(ExecuteStatus.Executing, 3);
    SORT_RULES.put(ExecuteStatus.Wait, 4);
    SORT_RULES.put(ExecuteStatus.Finish, 5);
  }
}
