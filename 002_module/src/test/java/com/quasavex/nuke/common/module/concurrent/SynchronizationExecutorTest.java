/*
 * Checks that a SynchronizationExecutor runs callables one at a time when they share a lock
 * target, and lets callables with different targets run at once. One pooled task holds the lock
 * for target "H1" until a latch is released. While it does, a second "H1" call must stay blocked
 * and an "H2" call must complete.
 */
package com.quasavex.nuke.common.module.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SynchronizationExecutorTest {

    /** Lock target per hotel (as the adapter's HotelSynchronizationExecutor): same hotel waits, other hotel runs. */
    @Test
    public void locksPerTarget() throws Exception {
        final ISynchronizationExecutor<String> executor = new SynchronizationExecutor<String>() {
            @Override
            protected Object getLockTarget(String parameter) {
                // The target is the text before the first hyphen, so "H1-a" and "H1-b" share the
                // target "H1" and "H2-a" does not.
                return parameter.split("-")[0];
            }
        };
        final CountDownLatch inside = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        ExecutorService pool = Executors.newFixedThreadPool(3);
        Future<Boolean> holder = pool.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return executor.synchronizedExecute(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        inside.countDown();
                        // Stays inside the lock until the test counts down release. It returns
                        // false if five seconds pass first, and that would fail the holder
                        // assertion.
                        return release.await(5, TimeUnit.SECONDS);
                    }
                }, "H1-a");
            }
        });
        // Waiting here makes sure the lock for "H1" is held before the competing calls are
        // submitted.
        assertTrue(inside.await(5, TimeUnit.SECONDS));
        Callable<String> other = new Callable<String>() {
            public String call() {
                return "done";
            }
        };
        Future<String> sameHotel = pool.submit(call(executor, other, "H1-b"));
        Future<String> otherHotel = pool.submit(call(executor, other, "H2-a"));
        assertEquals("done", otherHotel.get(5, TimeUnit.SECONDS));
        // Gives the "H1-b" call time to finish if locking did not hold it back. The check that
        // follows passes only while it is still waiting.
        Thread.sleep(100);
        assertTrue(!sameHotel.isDone());
        release.countDown();
        assertTrue(holder.get(5, TimeUnit.SECONDS));
        assertEquals("done", sameHotel.get(5, TimeUnit.SECONDS));
        pool.shutdown();
    }

    private static Callable<String> call(final ISynchronizationExecutor<String> executor, final Callable<String> callable, final String parameter) {
        return new Callable<String>() {
            public String call() throws Exception {
                return executor.synchronizedExecute(callable, parameter);
            }
        };
    }
}
