/*
 * Runs a subclass's execute() repeatedly on a single named background thread, first after
 * initialDelay seconds and then every period seconds. startup() builds the schedule, and
 * setPeriod() rebuilds it at once. shutdown() stops it. Each run is wrapped in tracing, tracking
 * and performance logging. Any throwable from execute() is logged and recorded as a failed run
 * rather than passed to the executor.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.module.performance.TraceRunnable;
import com.quasavex.nuke.common.module.performance.Tracing;
import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.utils.ThrowableUtils;
import com.quasavex.nuke.common.tracking.support.DefaultTrackingDefinition;
import com.quasavex.nuke.common.tracking.support.TrackingCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

public abstract class AbstractScheduler implements IScheduler {
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Both values are in seconds, since startSchedule passes TimeUnit.SECONDS.
	 */
	protected int period = 180;
	protected int initialDelay = 60;

	protected ScheduledExecutorService schedule;
	protected Tracing tracing;
	protected Boolean runnable = Boolean.TRUE;

	@Override
	public void startup() {
		startSchedule();
	}

	@Override
	public void shutdown() {
		if (schedule != null && !schedule.isShutdown()) {
			schedule.shutdown();
		}
	}

	/**
	 * The layers nest outside-in: TraceRunnable, then TrackingCallable, then PerfTemplate, then
	 * execute(). They all share getScheduleName() as their label.
	 */
	protected Runnable newScheduleRunnable() {
		return new TraceRunnable(new Runnable() {
			@Override
			public void run() {
				new TrackingCallable<Void>(new DefaultTrackingDefinition(getScheduleName()), new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						new PerfTemplate(getScheduleName()).invoke(new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								// Catching every Throwable keeps the fixed-rate schedule alive,
								// because a ScheduledExecutorService suppresses all later runs
								// once a task throws. The failure is marked on the current
								// PerfTracer with result "Fail" and the stack trace.
								try {
									execute();
								} catch (Throwable t) {
									PerfTracer.get().result("Fail");
									PerfTracer.get().error("Error", ThrowableUtils.getStackTrace(t));
									log.error("Execute " + getScheduleName() + " failed", t);
								}

								return null;
							}
						});

						return null;
					}
				}).call();
			}
		}, getClass().getName() + ".execute", tracing);
	}

	protected void startSchedule() {
		// This check comes before the old executor is shut down. So with runnable set to FALSE, a
		// schedule that is already running is left as it is.
		if (Boolean.FALSE.equals(runnable)) {
			log.info(getScheduleName() + " is closed");
			return;
		}
		if (schedule != null) {
			schedule.shutdown();
		}
		// A period of zero or less leaves no schedule at all, and scheduleAtFixedRate would reject
		// it anyway. Any previous executor has already been shut down above, so this works as a
		// way to stop.
		if (period <= 0) {
			return;
		}

		schedule = Executors.newSingleThreadScheduledExecutor(new CustomizableThreadFactory(getScheduleName()));
		schedule.scheduleAtFixedRate(newScheduleRunnable(), initialDelay, period, TimeUnit.SECONDS);
	}

	/**
	 * Rescheduling restarts the timing, so the next run waits initialDelay again rather than
	 * continuing the old cadence. setInitialDelay, by contrast, only takes effect on the next
	 * startSchedule call.
	 */
	public synchronized void setPeriod(int period) {
		log.info("Set period of scheduler [{}] to [{}]", getScheduleName(), period);
		this.period = period;
		startSchedule();
	}

	public void setInitialDelay(int initialDelay) {
		this.initialDelay = initialDelay;
	}

	
	public String getScheduleName() {
		return getClass().getSimpleName();
	}

	public void setTracing(Tracing tracing) {
		this.tracing = tracing;
	}

	public void setRunnable(Boolean runnable) {
		this.runnable = runnable;
	}
}
