/*
 * Serializes callables per lock target using one ReentrantLock for each target. The lock is kept
 * in a shared map only while callers are waiting on it or running.
 */
package com.quasavex.nuke.common.module.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Calls with the same lock target ({@link #getLockTarget(Object)}, by default the parameter itself)
 * run one after another; calls with different targets run in parallel.
 */
public class SynchronizationExecutor<P> implements ISynchronizationExecutor<P> {

    /**
     * This map is guarded by synchronizing on itself, and each entry counts its users so that idle
     * targets can be dropped.
     */
    private final Map<Object, LockEntry> locks = new HashMap<Object, LockEntry>();

    @Override
    public <T> T synchronizedExecute(Callable<T> callable, P parameter) throws Exception {
        Object target = getLockTarget(parameter);
        LockEntry entry;
        synchronized (locks) {
            entry = locks.get(target);
            if (entry == null) {
                entry = new LockEntry();
                locks.put(target, entry);
            }
            // The user count is raised under the map lock before waiting on the entry's lock, so a
            // finishing caller cannot remove an entry another caller is about to use.
            entry.users++;
        }
        entry.lock.lock();
        try {
            return callable.call();
        } finally {
            entry.lock.unlock();
            synchronized (locks) {
                // The last user removes the entry; with two callers the count goes 1, 2, then back
                // to 1 after the first finishes (kept) and 0 after the second (removed).
                if (--entry.users == 0) {
                    locks.remove(target);
                }
            }
        }
    }

    /**
     * Subclasses may map parameters to coarser targets; a target must have consistent equals and
     * hashCode because it is used as a HashMap key.
     */
    protected Object getLockTarget(P parameter) {
        return parameter;
    }

    private static class LockEntry {
        final ReentrantLock lock  = new ReentrantLock();
        int                 users = 0;
    }
}
