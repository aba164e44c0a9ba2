/*
 * Polls stored availability-update tasks on a fixed schedule and hands each one to a fixed thread
 * pool for its channel. Each pool is created on first use and sized from configuration, or 20 by
 * default. Each run first works out how many free threads every pool has. It then loads pending
 * tasks, passing along the hotel codes of tasks still in flight, and submits a task only while its
 * channel's pool has a free slot. The submitted work sends the update through
 * AvailabilityUpdateManager, then deletes the stored task on success or saves the stack trace on
 * failure. A synchronized buffer of in-flight tasks is shared by the scheduler thread and the pool
 * threads.
 */
package com.quasavex.nuke.common.adapter.ari.avail.update.support;

import com.quasavex.nuke.common.adapter.ari.avail.update.domain.UpdateAvailabilityTask;
import com.quasavex.nuke.common.adapter.ari.avail.update.service.UpdateAvailabilityTaskService;
import com.quasavex.nuke.common.module.concurrent.SingleThreadFactory;
import com.quasavex.nuke.common.module.spring.SingleSessionExecutor;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

public class AvailabilityUpdateManagerJob implements InitializingBean {
	private final static Logger logger = LoggerFactory.getLogger(AvailabilityUpdateManagerJob.class);
	/**
	 * 设置Availability更新线程池大小
	 */
	static final String UPDATE_AVAILABILITY_POOL_SIZE = "update.availability.pool.size";
	/**
	 * 每个Channel独立的更新线程队列，不同hotel通过该线程队列采用先到先服务原则进行更新
	 */
	protected final Map<String, ThreadPoolExecutor> channelUpdateExecutorService = Maps.newHashMap();
	/**
	 * Used for any channel that has no positive size configured through setPoolSize.
	 */
	private static final int DEFAULT_UPDATE_POOL_SIZE = 20;
	/**
	 * Per-channel pool sizes parsed by setPoolSize; read when a channel's pool is first created.
	 */
	private final Map<String, Integer> channelPoolSizes = Maps.newHashMap();
	/**
	 * A single scheduler thread, so polling runs never overlap; a run that overruns its period
	 * delays the next one instead.
	 */
	private final ScheduledExecutorService scheduledExecutorService = Executors
			.newSingleThreadScheduledExecutor(new SingleThreadFactory("timed.update.availability.scheduled.thread"));
	/**
	 * Seconds, used as both initial delay and period; read only when afterPropertiesSet schedules
	 * the poll, so it must be set before that.
	 */
	private int schedulePeriod = 5;
	/**
	 * Tasks submitted to a pool and not yet finished. The scheduler thread adds them and pool
	 * threads remove them, hence the synchronized wrapper.
	 */
	private List<UpdateAvailabilityTask> availabilityUpdateTaskBuffer = Collections
			.synchronizedList(Lists.<UpdateAvailabilityTask> newArrayList());
	/**
	 * Wraps each polling run; gets its SessionFactory through setSessionFactory.
	 */
	private final SingleSessionExecutor singleSessionExecutor = new SingleSessionExecutor();
	private UpdateAvailabilityTaskService updateAvailabilityTaskService;
	private AvailabilityUpdateManager availabilityUpdateManager;

	@Override
	public void afterPropertiesSet() throws Exception {
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Throwable is caught inside each run because a periodic task that throws gets no
				// further executions from the ScheduledExecutorService.
				try {
					singleSessionExecutor.invokeInSingleSession(new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							doRun();
							return null;
						}
					});
				} catch (Throwable e) {
					logger.error("schedule task exception", e);
				}
			}

			private void doRun() {
				try {
					// key 是 ThreadPoolExecutor, value 是对应可执行任务的剩余个数
					Map<ThreadPoolExecutor, Integer> taskNumberMap = taskNumberMap();
					// 所有线程池已经达到并行处理任务的上限，则直接返回
					if (!taskNumberMap.isEmpty() && Collections.max(taskNumberMap.values()) <= 0) {
						// Skips only when at least one pool exists; with no pools yet the map is
						// empty, and tasks are still loaded so their pools can be created below.
						return;
					}
					// 这里只加载，不进行删除和检查
					List<UpdateAvailabilityTask> updateAvailabilityTasks = updateAvailabilityTaskService
							.loadUpdateAvailabilityTasks2Run(runningHotelCodes());
					// A loaded task goes to its channel's pool only while that pool's slot count,
					// tracked locally for this run, stays above zero; the rest stay stored for a
					// later run.
					for (final UpdateAvailabilityTask updateAvailabilityTask : updateAvailabilityTasks) {
						ThreadPoolExecutor executorService = getExecutorService(updateAvailabilityTask);
						Integer numberOfTasks = taskNumberMap.get(executorService);
						// A pool first seen in this run, just created by getExecutorService, gets
						// max minus active threads as its slots, e.g. a new pool of 20 with none
						// active gets 20; its queue is not checked here.
						if (numberOfTasks == null) {
							// new added executorService
							numberOfTasks = executorService.getMaximumPoolSize() - executorService.getActiveCount();
							taskNumberMap.put(executorService, numberOfTasks);
						}
						if (numberOfTasks <= 0) {
							continue;
						}
						// 在当前Session内预先加载变更记录
						updateAvailabilityTask.getAvailabilityChangeLog().getAvailabilityChanges();
						// Added to the buffer before submit, so the next run's runningHotelCodes
						// already sees the task even if it has not started yet.
						availabilityUpdateTaskBuffer.add(updateAvailabilityTask);
						// The callable runs on a pool thread after doRun has moved on, and nothing
						// waits on the returned Future.
						executorService.submit(new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								try {
									availabilityUpdateManager.submitUpdate(updateAvailabilityTask);
									// The stored task is deleted only after submitUpdate returns
									// normally.
									updateAvailabilityTaskService.deleteUpdateAvailabilityTask(updateAvailabilityTask);
								} catch (Throwable e) {
									// On failure the task is kept, and its full stack trace is
									// saved through updateUpdateAvailabilityTask.
									updateAvailabilityTask.setErrorMessage(ExceptionUtils.getFullStackTrace(e));
									updateAvailabilityTaskService.updateUpdateAvailabilityTask(updateAvailabilityTask);
									return null;
								} finally {
									// Runs on success and failure alike, so the hotel no longer
									// counts as running in the next poll.
									availabilityUpdateTaskBuffer.remove(updateAvailabilityTask);
								}
								return null;
							}
						});

						// Uses up one slot. A pool with max 20, 18 active and an empty queue
						// starts at 2, so a third task for that channel in the same run is
						// skipped.
						taskNumberMap.put(executorService, numberOfTasks - 1);
					}
				} catch (Exception e) {
					logger.error("schedule task exception", e);
				}
			}
		}, schedulePeriod, schedulePeriod, TimeUnit.SECONDS);
	}

	/**
	 * key 是线程池， value 是剩余处理任务个数
	 * 
	 * @return the map
	 */
	protected Map<ThreadPoolExecutor, Integer> taskNumberMap() {
		StringBuilder statSb = new StringBuilder();
		statSb.append("Update availability thread pool status >> ").append("Running: ")
				.append(availabilityUpdateTaskBuffer.size()).append(", ");
		Map<ThreadPoolExecutor, Integer> taskNumberMap = Maps.newHashMap();
		for (Map.Entry<String, ThreadPoolExecutor> entry : channelUpdateExecutorService.entrySet()) {
			ThreadPoolExecutor executorService = entry.getValue();
			int numberOfTasks = 0;
			// A pool with any queued work counts as having 0 free slots; otherwise its free slots
			// are max pool size minus active threads.
			if (executorService.getQueue().size() == 0) {
				numberOfTasks = executorService.getMaximumPoolSize() - executorService.getActiveCount();
			}
			taskNumberMap.put(executorService, numberOfTasks);
			// The cast holds for pools made by getExecutorService, which always uses a
			// CustomizableThreadFactory.
			String name = ((CustomizableThreadFactory) executorService.getThreadFactory()).getThreadNamePrefix();
			statSb.append(name).append("(Available): ").append(numberOfTasks).append(", ");
		}
		// Logs one status line per run, listing the in-flight count and then each pool's name
		// prefix with its free slots.
		logger.info(statSb.toString());
		return taskNumberMap;
	}

	/**
	 * 调度的周期，单位为秒
	 * 
	 * @param schedulePeriod
	 */
	public void setSchedulePeriod(int schedulePeriod) {
		this.schedulePeriod = schedulePeriod;
	}

	/**
	 * build running task hotel code
	 * 
	 * @return the multimap
	 */
	private SetMultimap<String, String> runningHotelCodes() {
		// Maps each channel code to the hotel codes of its in-flight tasks; the set multimap keeps
		// a hotel code once per channel.
		SetMultimap<String, String> byChannel = HashMultimap.create();
		List<UpdateAvailabilityTask> runningTasks = runningTasks();
		for (UpdateAvailabilityTask updateAvailabilityTask : runningTasks) {
			byChannel.put(updateAvailabilityTask.getChannelCode(), updateAvailabilityTask.getHotelCode());
		}
		return byChannel;
	}

	/**
	 * clone a new list
	 * 
	 * @return the uat list
	 */
	public List<UpdateAvailabilityTask> runningTasks() {
		List<UpdateAvailabilityTask> running = Lists.newArrayList();
		// Iterating a synchronized list requires holding its lock; otherwise a concurrent add or
		// remove from a pool thread could throw ConcurrentModificationException.
		synchronized (availabilityUpdateTaskBuffer) {
			for (UpdateAvailabilityTask updateAvailabilityTask : availabilityUpdateTaskBuffer) {
				running.add(updateAvailabilityTask);
			}
		}
		return running;
	}

	protected synchronized ThreadPoolExecutor getExecutorService(UpdateAvailabilityTask updateAvailabilityTask) {
		String channelCode = updateAvailabilityTask.getChannelCode();
		ThreadPoolExecutor executorService = channelUpdateExecutorService.get(channelCode);
		// Pools are created lazily on a channel's first task. The method is synchronized, like
		// setPoolSize, so creation and resizing do not interleave.
		if (executorService == null) {
			String name = "UpdateAvailability2[" + channelCode + "]Thread-";
			Integer poolSize = channelPoolSizes.get(channelCode);
			// Executors.newFixedThreadPool makes core and max equal and queues extra work without
			// bound; a size configured later reaches this pool through setPoolSize.
			executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize != null ? poolSize : DEFAULT_UPDATE_POOL_SIZE,
					new CustomizableThreadFactory(name));
			channelUpdateExecutorService.put(channelCode, executorService);
		}
		return executorService;
	}

	/**
	 * 格式为 channelCode=size，多个之间用 ";" 分隔
	 * 
	 * @param poolSize
	 * @throws java.io.IOException
	 */
	@Config(UPDATE_AVAILABILITY_POOL_SIZE)
	public synchronized void setPoolSize(String poolSize) throws IOException {
		Properties properties = new Properties();
		// Semicolons become newlines so Properties can parse each channelCode=size pair, e.g.
		// "A=5;B=0" yields A=5 and B=0.
		properties.load(new StringReader(poolSize.replaceAll(";", "\n")));
		for (String channelCode : properties.stringPropertyNames()) {
			// A non-numeric size throws NumberFormatException, and any pairs already handled from
			// the same string stay applied.
			Integer threadPoolSize = Integer.valueOf(properties.getProperty(channelCode).trim());
			// Sizes of zero or less are ignored, so B=0 keeps B's previous or default size.
			if (threadPoolSize <= 0) {
				continue;
			}
			channelPoolSizes.put(channelCode, threadPoolSize);
			ThreadPoolExecutor threadPoolExecutor = channelUpdateExecutorService.get(channelCode);
			if (threadPoolExecutor != null) {
				// ThreadPoolExecutor rejects a core size above max and a max below core, so the
				// order matters. Growing from 10 to 30 raises max first, then core. Shrinking from
				// 30 to 10 lowers core first, then max.
				if (threadPoolSize > threadPoolExecutor.getMaximumPoolSize()) {
					threadPoolExecutor.setMaximumPoolSize(threadPoolSize);
				}
				threadPoolExecutor.setCorePoolSize(threadPoolSize);
				threadPoolExecutor.setMaximumPoolSize(threadPoolSize);
			}
		}
	}

	@Autowired
	public void setSessionFactory(SessionFactory sessionFactory) {
		// Only passed on to singleSessionExecutor, which wraps each polling run.
		this.singleSessionExecutor.setSessionFactory(sessionFactory);
	}

	@Autowired
	public void setUpdateAvailabilityTaskService(UpdateAvailabilityTaskService updateAvailabilityTaskService) {
		this.updateAvailabilityTaskService = updateAvailabilityTaskService;
	}

	@Autowired
	public void setAvailabilityUpdateManager(AvailabilityUpdateManager availabilityUpdateManager) {
		this.availabilityUpdateManager = availabilityUpdateManager;
	}

}
