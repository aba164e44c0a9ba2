/*
 * Runs a Runnable on a dedicated single-thread executor, either once or repeatedly. The executor
 * is created in startup, which Spring calls through afterPropertiesSet, and shut down in destroy.
 * Each startup builds a new executor, so setPeriod can restart a running trigger with a new
 * interval. The task is wrapped so that its exceptions are logged instead of escaping.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.concurrent.SingleThreadFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class ScheduledTrigger implements InitializingBean, DisposableBean {

	private static final Logger logger = LoggerFactory.getLogger(ScheduledTrigger.class);

	private ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

	/**
	 * Initial delay in seconds before the first run.
	 */
	private int delay = 3;

	/**
	 * Gap in seconds between the end of one run and the start of the next. A negative value, the
	 * default, means the task runs only once.
	 */
	private int period = -1;

	private Runnable runnable;

	private String threadName;

	public ScheduledTrigger(Runnable runnable, String threadName, int delay) {
		this.runnable = runnable;
		this.threadName = threadName;
		this.delay = delay;
	}

	public ScheduledTrigger(Runnable runnable, String threadName, int delay, int period) {
		this.runnable = runnable;
		this.threadName = threadName;
		this.delay = delay;
		this.period = period;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		startup();
	}

	protected void startup() {
		scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new SingleThreadFactory(threadName));
		if (period < 0) {
			scheduledThreadPoolExecutor.schedule(new NoThrowableRunnable(runnable), delay,
					TimeUnit.SECONDS);
			logger.info(threadName + " was scheduled with delay [" + delay + "] seconds");
		} else {
			// Fixed delay, not fixed rate, so a slow run pushes later runs back instead of letting
			// them pile up. With delay 3 and period 60, runs start at 3 seconds, then 60 seconds
			// after each run finishes.
			scheduledThreadPoolExecutor.scheduleWithFixedDelay(new NoThrowableRunnable(runnable),
					delay, period, TimeUnit.SECONDS);
			logger.info(threadName + " was scheduled with delay [" + delay + "] seconds, period ["
					+ period + "] seconds");
		}
	}

	@Override
	public void destroy() {
		if (scheduledThreadPoolExecutor != null) {
			try {
				// shutdown lets a running task finish. Under the executor's default policies,
				// periodic tasks are cancelled while a pending one-shot task still runs.
				scheduledThreadPoolExecutor.shutdown();
			} catch (Exception ignore) {
			}
		}
	}

	public void setPeriod(int period) {
		this.period = period;
		// Restarts only if startup has already run. Before that, the new value is simply picked up
		// by the first startup.
		if (scheduledThreadPoolExecutor != null) {
			this.destroy();
			this.startup();
		}
	}

	private static class NoThrowableRunnable implements Runnable {

		private Runnable runnable;

		private NoThrowableRunnable(Runnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void run() {
			// An exception escaping a periodic task would stop all its later runs in the executor,
			// so Throwables are caught here, including Errors, and logged only at debug level.
			try {
				this.runnable.run();
			} catch (Throwable ignored) {
				logger.debug("trigger runnable execute failed", ignored);
			}
		}
	}

}
