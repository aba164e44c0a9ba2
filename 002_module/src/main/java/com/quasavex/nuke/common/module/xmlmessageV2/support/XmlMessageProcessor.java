/*
 * Runnable that, on each run, reads the current group ids and wraps one handler call per group as
 * a task. It runs the tasks on a shared pool of 10 threads by default and blocks until all of them
 * finish. A failing group is logged and counted without stopping the others, and the task and
 * failure counts are reported to the perf tracer.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.support;

import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.quasavex.nuke.common.module.xmlmessageV2.service.XmlMessageService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlMessageProcessor implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(XmlMessageProcessor.class);
	/**
	 * Static, so every instance shares this pool and a resize through any instance affects all of
	 * them.
	 */
	private static final ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

	public static final String CONFIG_PROCESS_THREAD_POOL_SIZE = "xmlmessage.process.threadpool.size";
	public static final String CONFIG_PROCESS_BATCH_SIZE = "xmlmessage.process.batch.size";

	private XmlMessageHandler xmlMessageHandler;
	private XmlMessageService xmlMessageService;

	/**
	 * Passed to the handler as the maximum number of messages loaded per group.
	 */
	private int processBatchSize = 500;

	@Override
	@Perf(operation = "HandleXMLMessages")
	public void run() {
		Set<String> groupIds = getGroupIds();

		List<Callable<Void>> tasks = Lists.newArrayList();
		// Atomic because the tasks increment it from pool threads.
		final AtomicLong failedCount = new AtomicLong();
		for (final String groupId : groupIds) {
			tasks.add(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						xmlMessageHandler.handle(groupId, processBatchSize);
					} catch (Exception e) {
						// Catching inside the task lets each failure be counted and logged with
						// its group id instead of being hidden in an unread future.
						failedCount.incrementAndGet();
						logger.error("Handle group[" + groupId + "] failed", e);
					}
					return null;
				}
			});
		}

		try {
			// Blocks until every task completes; if interrupted while waiting, unfinished tasks
			// are cancelled and the failure count may be lower than the real one.
			executorService.invokeAll(tasks);
		} catch (InterruptedException e) {
			logger.error("process xml messages failed", e);
		}

		PerfTracer.get().message("task.failed.cnt", failedCount.get());
		// Counts groups, not messages.
		PerfTracer.get().message("task.cnt", tasks.size());
	}

	protected Set<String> getGroupIds() {
		return xmlMessageService.getGroupIds();
	}

	public void setXmlMessageHandler(XmlMessageHandler xmlMessageHandler) {
		this.xmlMessageHandler = xmlMessageHandler;
	}

	public void setXmlMessageService(XmlMessageService xmlMessageService) {
		this.xmlMessageService = xmlMessageService;
	}

	@Config(CONFIG_PROCESS_THREAD_POOL_SIZE)
	public void setProcessThreadPool(int size) {
		// Same ordering as the unmarshal pool resize: raise the maximum, set the core, then set
		// the final maximum, so core never exceeds max.
		executorService.setMaximumPoolSize(Math.max(size, executorService.getMaximumPoolSize()));
		executorService.setCorePoolSize(size);
		executorService.setMaximumPoolSize(size);
	}

	@Config(CONFIG_PROCESS_BATCH_SIZE)
	public void setProcessBatchSize(int processBatchSize) {
		this.processBatchSize = processBatchSize;
	}
}
