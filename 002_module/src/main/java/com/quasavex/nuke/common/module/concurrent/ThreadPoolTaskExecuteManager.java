/*
 * Runs Task objects on a fixed thread pool through TaskEntry, which is at once the FutureTask that
 * runs, the Future returned to the caller, the status record and the queue element ordered by
 * priority. submit registers the entry in active and hands it to the executor. A worker that takes
 * the entry marks it Lock, waits for the key's lock in keyLocks, then runs the task. The
 * FutureTask callbacks stamp the times and status, and move the entry from active into
 * lastFinished. getTasksStatus merges both collections, and shutdown cancels whatever is still
 * queued, which sends those entries through the same callbacks.
 */
package com.quasavex.nuke.common.module.concurrent;

import com.quasavex.nuke.common.module.utils.ThrowableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

/**
 * Fixed thread pool that runs tasks by priority (higher first, then in submit order), never two tasks of
 * the same key at the same time, and keeps the status of queued and running tasks and of the last
 * finished task of each key (for the last 100 keys).
 */
public class ThreadPoolTaskExecuteManager<K> implements TaskExecuteManager<K> {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolTaskExecuteManager.class);

    private final ThreadPoolExecutor executor;

    /**
     * Gives each entry a growing submit number, used to break priority ties so that equal
     * priorities run in submit order.
     */
    private final AtomicLong sequence = new AtomicLong();

    /**
     * Holds one lock per task key; an entry runs its task only while holding its key's lock.
     */
    private final SynchronizationExecutor<Object> keyLocks = new SynchronizationExecutor<Object>();

    /**
     * A concurrent set because workers remove entries in done() while status readers iterate over
     * it.
     */
    private final Set<TaskEntry<?>> active = Collections.newSetFromMap(new ConcurrentHashMap<TaskEntry<?>, Boolean>());

    /**
     * how many finished tasks (the last of each key) keep their status
     */
    private static final int MAX_FINISHED_STATUS = 100;

    /**
     * Keyed by task key in insertion order. The map is not thread-safe, so every access
     * synchronizes on the map itself.
     */
    private final Map<Object, TaskEntry<?>> lastFinished = new LinkedHashMap<Object, TaskEntry<?>>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Object, TaskEntry<?>> eldest) {
            // When a 101st distinct key is added, the key finished longest ago is dropped.
            return size() > MAX_FINISHED_STATUS;
        }
    };

    public ThreadPoolTaskExecuteManager(int threads, String threadName) {
        // Core and maximum are both set to the thread count, and the queue is unbounded, so
        // execute rejects only after shutdown. While fewer than the core number of threads exist,
        // execute hands an entry straight to a new thread, so priority order applies only to
        // entries that have to wait in the queue.
        this.executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
            new CustomizableThreadFactory(threadName + "-"));
    }

    @Override
    public <R> Future<R> submit(Task<K, R> task) {
        TaskEntry<R> entry = new TaskEntry<R>(task);
        // The entry is added before execute; otherwise a fast worker could run done() and remove
        // it before it was added, leaving a stale active entry.
        active.add(entry);
        try {
            executor.execute(entry);
        } catch (RuntimeException e) {
            // execute fails, for example after shutdown, so the entry is taken back out to keep it
            // from being listed as active forever.
            active.remove(entry);
            throw e;
        }
        return entry;
    }

    @Override
    public void invokeAll(Collection<? extends Task<K, ?>> tasks) {
        // Submits all tasks first so they can run together, then waits for each in submit order.
        List<Future<?>> futures = new ArrayList<Future<?>>();
        for (Task<K, ?> task : tasks) {
            futures.add(submit(task));
        }
        for (Future<?> future : futures) {
            try {
                // Failures and cancellations are not rethrown; they are visible only through
                // getTasksStatus.
                future.get();
            } catch (ExecutionException e) {
                // kept in the task status
            } catch (CancellationException e) {
                // kept in the task status
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; tasks that were already submitted
                // keep running.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public Collection<? extends Task.TaskStatus<K, ?>> getTasksStatus() {
        List<Task.TaskStatus<K, ?>> status = new ArrayList<Task.TaskStatus<K, ?>>();
        // Copied under the map's lock because workers change it in done().
        synchronized (lastFinished) {
            status.addAll(lastFinished.values());
        }
        // running ones last, so they win when a caller maps keys to status
        status.addAll(active);
        return status;
    }

    /**
     * Lets running tasks end, cancels the queued ones.
     */
    @Override
    public void shutdown() {
        // Stops new submits, while running tasks continue.
        executor.shutdown();
        List<Runnable> queued = new ArrayList<Runnable>();
        // Each queued item is a TaskEntry from submit. cancel(false) triggers its done(), which
        // records Cancel and moves it into lastFinished.
        executor.getQueue().drainTo(queued);
        for (Runnable each : queued) {
            ((FutureTask<?>) each).cancel(false);
        }
    }

    public void setMaxThreadSize(int maxThreadSize) {
        // Growing raises the maximum first and shrinking lowers the core first, so the core size
        // never goes above the maximum at any step, which ThreadPoolExecutor refuses.
        if (maxThreadSize > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(maxThreadSize);
            executor.setCorePoolSize(maxThreadSize);
        } else {
            executor.setCorePoolSize(maxThreadSize);
            executor.setMaximumPoolSize(maxThreadSize);
        }
    }

    /**
     * One submitted task. Its status fields are volatile because workers write them while other
     * threads read the status.
     */
    private class TaskEntry<R> extends FutureTask<R> implements Task.TaskStatus<K, R>, Comparable<TaskEntry<?>> {

        private final Task<K, R>       task;
        /**
         * Assigned when submit creates the entry, so it reflects submit order.
         */
        private final long             order      = sequence.incrementAndGet();
        private final Date             submitTime = new Date();
        private volatile Date          executeTime;
        private volatile Date          finishTime;
        /**
         * Every entry starts as Wait, meaning queued.
         */
        private volatile ExecuteStatus status     = ExecuteStatus.Wait;
        private volatile String        message;

        TaskEntry(Task<K, R> task) {
            super(task);
            this.task = task;
        }

        @Override
        public void run() {
            // Lock means a worker has taken the entry but does not yet hold its key's lock.
            status = ExecuteStatus.Lock;
            if (isCancelled()) {
                // An entry cancelled while queued already had Cancel set by done(), but the line
                // above overwrote it with Lock, so it is set again.
                status = ExecuteStatus.Cancel;
                return;
            }
            try {
                // Blocks this pool thread until no other entry with an equal key is running;
                // entries with other keys go on in other threads.
                keyLocks.synchronizedExecute(new Callable<Void>() {
                    @Override
                    public Void call() {
                        // The entry may have been cancelled while it waited for the lock, so the
                        // task is skipped.
                        if (isDone()) {
                            return null;
                        }
                        executeTime = new Date();
                        status = ExecuteStatus.Executing;
                        // FutureTask.run calls the task and then set or setException, which run
                        // done().
                        TaskEntry.super.run();
                        return null;
                    }
                }, task.getKey());
            } catch (Exception e) {
                // FutureTask.run keeps the task's own exception
                setException(e);
            }
        }

        @Override
        protected void set(R result) {
            // Times and status are set before super.set, because super.set wakes callers of get
            // and calls done().
            finishTime = new Date();
            status = ExecuteStatus.Finish;
            super.set(result);
        }

        @Override
        protected void setException(Throwable t) {
            finishTime = new Date();
            // A short summary of the exception is kept for the status view; the full trace goes to
            // the log.
            message = ThrowableUtils.getSummary(t);
            status = ExecuteStatus.Error;
            log.error("Execute task [" + task.getKey() + "] failed", t);
            super.setException(t);
        }

        @Override
        protected void done() {
            // A cancel goes through neither set nor setException, so the finish time and status
            // are stamped here.
            if (isCancelled()) {
                finishTime = new Date();
                status = ExecuteStatus.Cancel;
            }
            synchronized (lastFinished) {
                // Removing first moves the key to the newest position; a put on an existing key
                // alone would keep its old place in the eviction order.
                lastFinished.remove(task.getKey());
                lastFinished.put(task.getKey(), this);
            }
            // Removed from active only after being added to lastFinished, so a concurrent status
            // read never misses the entry.
            active.remove(this);
        }

        @Override
        public int compareTo(TaskEntry<?> other) {
            // other minus this puts higher priority first: with this at 5 and other at 1 the
            // result is -4, so this sorts ahead.
            int priority = other.task.getPriority() - task.getPriority();
            if (priority != 0) {
                return priority;
            }
            // For equal priority, the smaller submit number sorts first.
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }

        @Override
        public ExecuteStatus getStatus() {
            return status;
        }

        @Override
        public Task<K, R> getTask() {
            return task;
        }

        @Override
        public Date getSumitTime() {
            return submitTime;
        }

        @Override
        public Date getExecuteTime() {
            return executeTime;
        }

        @Override
        public Date getFinishTime() {
            return finishTime;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public long getExecutingInMillis() {
            // Each volatile is read once into a local, so the null check and the arithmetic see
            // the same value.
            Date start = executeTime;
            if (start == null) {
                return 0;
            }
            Date end = finishTime;
            // Measured until now while still running: started at 1000 ms with now at 1500 ms gives
            // 500.
            return (end == null ? System.currentTimeMillis() : end.getTime()) - start.getTime();
        }

        @Override
        public long getCostInMillis() {
            Date end = finishTime;
            // Counted from submit, so it includes the time waiting in the queue and for the key
            // lock.
            return (end == null ? System.currentTimeMillis() : end.getTime()) - submitTime.getTime();
        }
    }
}
