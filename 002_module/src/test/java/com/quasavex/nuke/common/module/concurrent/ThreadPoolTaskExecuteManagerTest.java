/*
 * Exercises a ThreadPoolTaskExecuteManager through submit, invokeAll, getTasksStatus and shutdown.
 * The first test fills the single worker with a blocker so that later tasks queue up. It then
 * checks that they run by priority and checks the final status of each task. The second test runs
 * two tasks with the same key on two threads and checks that they never overlap. Latches hold
 * tasks at known points, so status snapshots are taken while the pool state is stable.
 */
package com.quasavex.nuke.common.module.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.module.performance.log.PerfDeriveTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadPoolTaskExecuteManagerTest {

    /**
     * Builds a Task with a fixed key and priority whose call delegates to body. A null body makes
     * call throw a NullPointerException if it ever runs.
     */
    static Task<String, Void> task(final String key, final int priority, final Callable<Void> body) {
        return new Task<String, Void>() {
            public Void call() throws Exception {
                return body.call();
            }

            public int getPriority() {
                return priority;
            }

            public String getKey() {
                return key;
            }
        };
    }

    /**
     * Maps each tracked task's key to its current status. With duplicate keys the last listed
     * status wins, because HashMap.put overwrites.
     */
    static Map<String, ExecuteStatus> statusByKey(TaskExecuteManager<String> manager) {
        Map<String, ExecuteStatus> status = new HashMap<String, ExecuteStatus>();
        for (Task.TaskStatus<String, ?> each : manager.getTasksStatus()) {
            status.put(each.getTask().getKey(), each.getStatus());
        }
        return status;
    }

    /** Queued tasks run highest priority first; status goes Wait -> Finish / Error with the failure's message. */
    @Test
    public void runsByPriorityAndKeepsStatus() throws Exception {
        // There is one worker thread, so while the blocker runs every later submission has to wait
        // in the queue.
        TaskExecuteManager<String> manager = new ThreadPoolTaskExecuteManager<String>(1, "PriorityTest");
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        manager.submit(task("blocker", 0, new Callable<Void>() {
            public Void call() throws Exception {
                // Holds the only worker until release is counted down, so the three prioritised
                // tasks are all queued before any of them runs.
                release.await(5, TimeUnit.SECONDS);
                return null;
            }
        }));
        List<Task<String, ?>> tasks = new ArrayList<Task<String, ?>>();
        for (final int priority : new int[] { 1, 5, 3 }) {
            // wrapped as the module's own PerfDeriveTask wraps tasks handed to a pool
            tasks.add(new PerfDeriveTask<String, Void>(task("p" + priority, priority, new Callable<Void>() {
                public Void call() {
                    order.add("p" + priority);
                    if (priority == 3) {
                        // Priority 3 fails, so the test covers both a Finish and an Error status.
                        throw new IllegalStateException("boom");
                    }
                    return null;
                }
            })));
        }
        List<Future<?>> futures = new ArrayList<Future<?>>();
        for (Task<String, ?> each : tasks) {
            futures.add(manager.submit(each));
        }
        // a queued task cancelled by its caller stays Cancel when the pool takes it (it would run first)
        manager.submit(task("cancelled", 9, null)).cancel(false);
        // This snapshot is taken while the blocker still holds the only worker.
        Map<String, ExecuteStatus> waiting = statusByKey(manager);
        assertEquals(ExecuteStatus.Wait, waiting.get("p1"));
        assertTrue(waiting.get("p5").isRunning());
        release.countDown();
        for (Future<?> each : futures) {
            try {
                // Each future must end within five seconds, or get throws a TimeoutException. Only
                // p3 throws, so its failure arrives as the one ExecutionException, and its cause
                // carries "boom".
                each.get(5, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                assertEquals("boom", e.getCause().getMessage());
            }
        }
        // Status is read after shutdown, so the manager is expected to keep listing tasks that
        // have ended.
        manager.shutdown();
        // The queued tasks ran highest priority first (5, then 3, then 1), although they were
        // submitted as 1, 5, 3.
        assertEquals(Arrays.asList("p5", "p3", "p1"), order);
        Map<String, ExecuteStatus> done = statusByKey(manager);
        assertEquals(ExecuteStatus.Finish, done.get("p5"));
        assertEquals(ExecuteStatus.Error, done.get("p3"));
        assertEquals(ExecuteStatus.Cancel, done.get("cancelled"));
        assertTrue(!done.get("p3").isRunning());
        for (Task.TaskStatus<String, ?> each : manager.getTasksStatus()) {
            if ("p3".equals(each.getTask().getKey())) {
                // The Error status keeps the failure's message, and that message must mention
                // "boom".
                assertTrue(each.getMessage(), each.getMessage().contains("boom"));
            }
        }
    }

    /** Two tasks of one key never run together: the second waits in Lock; invokeAll blocks until both end. */
    @Test
    public void sameKeyRunsOneAtATime() throws Exception {
        // There are two workers, so only the shared key, not a lack of threads, can keep the
        // second task from starting.
        final ThreadPoolTaskExecuteManager<String> manager = new ThreadPoolTaskExecuteManager<String>(2, "KeyTest");
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        final CountDownLatch firstStarted = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        Callable<Void> body = new Callable<Void>() {
            public Void call() throws Exception {
                int now = running.incrementAndGet();
                // Records the highest number of bodies seen running at once. The test ends by
                // expecting this to be 1.
                maxRunning.set(Math.max(maxRunning.get(), now));
                firstStarted.countDown();
                release.await(5, TimeUnit.SECONDS);
                running.decrementAndGet();
                return null;
            }
        };
        final List<Task<String, Void>> tasks = Arrays.asList(task("hotel", 1, body), task("hotel", 1, body));
        // invokeAll runs on its own thread because it blocks until both tasks end, while the test
        // thread must inspect status and release the latch.
        Thread invoker = new Thread() {
            public void run() {
                manager.invokeAll(tasks);
            }
        };
        invoker.start();
        assertTrue(firstStarted.await(5, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 5000;
        List<ExecuteStatus> status = new ArrayList<ExecuteStatus>();
        // Polls status snapshots until one shows a task in Lock, or until five seconds pass. If
        // none does, the assertion after the loop reports the last snapshot.
        while (!status.contains(ExecuteStatus.Lock) && System.currentTimeMillis() < deadline) {
            status.clear();
            for (Task.TaskStatus<String, ?> each : manager.getTasksStatus()) {
                status.add(each.getStatus());
            }
        }
        assertTrue(status.toString(), status.contains(ExecuteStatus.Lock) && status.contains(ExecuteStatus.Executing));
        // invokeAll must not have returned while the first task is still held by release.
        assertTrue(invoker.isAlive());
        release.countDown();
        invoker.join(5000);
        assertTrue(!invoker.isAlive());
        assertEquals(1, maxRunning.get());
        manager.shutdown();
    }
}
