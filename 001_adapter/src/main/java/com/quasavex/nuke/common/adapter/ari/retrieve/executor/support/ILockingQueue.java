/*
 * Declares per-task locking, release driven by a job result map, and listing of held locks;
 * HotelLockingQueue locks by hotel code.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;

import java.util.Collection;
import java.util.Map;

public abstract interface ILockingQueue {
  public abstract boolean tryLock(IUpdateTask task);

  public abstract void releaseLock(Map<String, Object> jobResult);

  public abstract Collection<?> getLocks();
}
