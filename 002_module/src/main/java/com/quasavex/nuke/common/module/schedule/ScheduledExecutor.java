/*
 * Wraps a single-threaded ScheduledExecutorService that Spring starts after property injection.
 * The task runs once after delay seconds when period is negative, otherwise every period seconds.
 * Subclasses may swap the runnable before startup, and setPeriod on a running executor shuts it
 * down and starts a new one.
 */
package com.quasavex.nuke.common.module.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.InitializingBean;

public class ScheduledExecutor implements InitializingBean {

    private ScheduledExecutorService scheduledExecutorService;
    private Runnable runnable;
    private String threadName;
    /**
     * Both delay and period are in seconds.
     */
    private int delay = 3;
    private int period = 300;

    public ScheduledExecutor(Runnable runnable, String threadName, int delay) {
        this.setRunnable(runnable);
        this.threadName = threadName;
        this.delay = delay;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        startup();
    }

    /**
     * The runnable is read here, so setRunnable after startup has no effect until the next
     * startup.
     */
    protected void startup() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread thread;
                if (threadName == null) {
                    thread = new Thread(r);
                } else {
                    thread = new Thread(r, threadName);
                }
                return thread;
            }
        });
        // A negative period means a single run; zero is not treated specially and reaches
        // scheduleAtFixedRate.
        if (period < 0) {
            scheduledExecutorService.schedule(getRunnable(), delay, TimeUnit.SECONDS);
        } else {
            final Runnable task = getRunnable();
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    // A periodic task that throws is never run again by the executor, so the
                    // exception is caught and passed to the thread's handler to keep the schedule
                    // going.
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        Thread current = Thread.currentThread();
                        current.getUncaughtExceptionHandler().uncaughtException(current, e);
                    }
                }
            }, delay, period, TimeUnit.SECONDS);
        }
    }

    public void destroy() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * Restarting is needed because a live schedule keeps its old period; before startup only the
     * field changes.
     */
    public void setPeriod(int period) {
        this.period = period;
        if (scheduledExecutorService != null) {
            this.destroy();
            this.startup();
        }
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public String getThreadName() {
        return threadName;
    }

    public int getPeriod() {
        return period;
    }

}
