/*
 * Starts five schedulers whose tasks count down latches and waits with timeouts until each has run
 * often enough. The three trigger and executor types are started with afterPropertiesSet and the
 * cron ones inside cron. Every scheduler is destroyed in finally, so their threads stop even after
 * a failed assertion.
 */
package com.quasavex.nuke.common.module.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.module.spring.ControllableScheduledTrigger;
import com.quasavex.nuke.common.module.spring.ScheduledTrigger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SchedulersTest {

    @Test
    public void eachSchedulerRunsItsTaskRepeatedlyAtItsPeriodOrCron() throws Exception {
        // Each latch holds the number of runs its scheduler must make; never starts at 2 so a
        // single start-up run leaves exactly 1.
        CountDownLatch trigger = new CountDownLatch(2), controllable = new CountDownLatch(2);
        CountDownLatch executor = new CountDownLatch(2), everySecond = new CountDownLatch(3), never = new CountDownLatch(2);
        ScheduledTrigger scheduledTrigger = new ScheduledTrigger(countDown(trigger), "trigger", 0, 1);
        // The final false leaves this trigger disabled until setEnabled(true).
        ControllableScheduledTrigger controllableTrigger = new ControllableScheduledTrigger(countDown(controllable), "controllable", 0, 1, false);
        // each run of the executor's task fails, and the schedule goes on
        ScheduledExecutor scheduledExecutor = new ScheduledExecutor(countDownAndFail(executor), "executor", 0);
        scheduledExecutor.setPeriod(1);
        // A Quartz-style expression that matches every second, so three runs are expected within
        // four seconds.
        CronExecutor everySecondCron = cron(countDown(everySecond), "* * * * * ?");
        // Matches only midnight on 1 January 2099, so any run seen here is the start-up run.
        CronExecutor neverCron = cron(countDown(never), "0 0 0 1 1 ? 2099");
        scheduledTrigger.afterPropertiesSet();
        controllableTrigger.afterPropertiesSet();
        scheduledExecutor.afterPropertiesSet();
        try {
            assertTrue(trigger.await(3, TimeUnit.SECONDS));
            assertTrue(executor.await(3, TimeUnit.SECONDS));
            assertTrue(everySecond.await(4, TimeUnit.SECONDS));
            // a cron executor runs once at start (never run before), then at the cron's times only
            assertEquals(1, never.getCount());
            // disabled until enabled
            assertEquals(2, controllable.getCount());
            controllableTrigger.setEnabled(true);
            assertTrue(controllable.await(3, TimeUnit.SECONDS));
        } finally {
            scheduledTrigger.destroy();
            controllableTrigger.destroy();
            scheduledExecutor.destroy();
            everySecondCron.destroy();
            neverCron.destroy();
        }
    }

    private static CronExecutor cron(Runnable runnable, String cron) throws Exception {
        CronExecutor executor = new CronExecutor(runnable, "cron " + cron, 0);
        executor.setPeriod(1);
        executor.setCron(cron);
        executor.afterPropertiesSet();
        return executor;
    }

    private static Runnable countDownAndFail(final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                // Counts down before throwing, so each run is recorded even though it fails.
                latch.countDown();
                throw new IllegalStateException("a failed run");
            }
        };
    }

    private static Runnable countDown(final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        };
    }
}
