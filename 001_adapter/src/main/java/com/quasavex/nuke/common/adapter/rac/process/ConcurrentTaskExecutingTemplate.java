/*
 * Runs a list of tasks in parallel on one executor taken from the provider and returns their
 * results in task order. All tasks are submitted before any result is awaited. The futures are
 * then read in submission order, and the executor goes back to the provider in finally whether the
 * run succeeds or fails.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.quasavex.nuke.common.adapter.rac.ExecutorServiceProvider;
import com.quasavex.nuke.common.adapter.rac.defaults.CachedThreadPoolProvider;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs tasks in parallel on an executor reserved from the {@link ExecutorServiceProvider}
 */
public class ConcurrentTaskExecutingTemplate {

    /**
     * Starts as a CachedThreadPoolProvider, and executeTasks reserves and releases through this
     * same provider.
     */
    private ExecutorServiceProvider executorServiceProvider = new CachedThreadPoolProvider();

    /**
     * @return the results in the order of the tasks; a failing task throws its own exception
     */
    protected <V> List<V> executeTasks(List<Callable<V>> tasks) {
        ExecutorService executorService = executorServiceProvider.reserve();
        try {
            List<Future<V>> futures = Lists.newArrayList();
            for (Callable<V> task : tasks) {
                // Every task is submitted before the first get, so they run concurrently; calling
                // get inside this loop would run them one after another.
                futures.add(executorService.submit(task));
            }
            List<V> results = Lists.newArrayList();
            for (Future<V> future : futures) {
                // get blocks in list order, so the first failure in list order ends the wait even
                // if a later task failed sooner; this method cancels none of the tasks still
                // running.
                results.add(future.get());
            }
            return results;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared, so callers up the stack can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while executing tasks", e);
        } catch (ExecutionException e) {
            // Unwraps the task's own RuntimeException or Error so callers see it unchanged; only
            // checked exceptions are wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } finally {
            executorServiceProvider.release(executorService);
        }
    }

}
