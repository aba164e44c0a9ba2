/*
 * Base logback appender that turns events into LogMessage objects and buffers them for a
 * subclass's writeLog to ship. append builds the message on the logging thread, then hands it to a
 * single-thread executor that adds it to the shared bufferLogMessages list. Once the list reaches
 * maxLogNumber entries, a send task is queued on a second single-thread executor. A scheduled
 * executor created by initLogMessageSendScheduler also runs writeLog every interval minutes.
 * Subclasses touching the buffer from writeLog should hold the same bufferLogMessages monitor the
 * collector locks.
 */
package com.quasavex.nuke.common.module.log;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.core.UnsynchronizedAppenderBase;
import ch.qos.logback.core.status.ErrorStatus;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseLogAppender<E> extends UnsynchronizedAppenderBase<E>
{
	/**
	 * Minutes, since the send scheduler uses TimeUnit.MINUTES for both delays.
	 */
	public static final int DEFAULT_INTERVAL = 5;
	public static final int DEFAULT_INTERVAL_AT_START = 5;
	/**
	 * Buffer size that triggers a send without waiting for the next scheduled run.
	 */
	public static final int DEFAULT_MAX_LOG_NUMBER = 50;

	protected final List<LogMessage> bufferLogMessages = new LinkedList<LogMessage>();

	protected String source;
	protected int maxLogNumber = DEFAULT_MAX_LOG_NUMBER;
	protected int interval = DEFAULT_INTERVAL;
	private int intervalAtStart = DEFAULT_INTERVAL_AT_START;

	protected ScheduledExecutorService logMessageSendScheduledExecutor = null;

	/**
	 * stop shuts both executors down and start replaces shut-down ones, so the appender can be
	 * restarted.
	 */
	private ExecutorService logExecutorService = Executors.newSingleThreadScheduledExecutor();
	private ExecutorService logSenderExecutor = Executors.newSingleThreadScheduledExecutor();

	public abstract void writeLog();

	@Override
	public void start()
	{
		if (logExecutorService.isShutdown())
		{
			logExecutorService = Executors.newSingleThreadScheduledExecutor();
		}
		if (logSenderExecutor.isShutdown())
		{
			logSenderExecutor = Executors.newSingleThreadScheduledExecutor();
		}
		super.start();
	}

	@Override
	public void stop()
	{
		super.stop();
		logExecutorService.shutdown();
		logSenderExecutor.shutdown();
	}

	@Override
	protected void append(E e)
	{
		// getLogMessage runs here on the caller's thread, before the task is queued, so caller
		// data and thread name describe the code that logged. The cast requires each event to be a
		// LoggingEvent.
		logExecutorService.execute(new LogMessageCollector(getLogMessage((LoggingEvent) e)));
	}

	protected final void initLogMessageSendScheduler()
	{
		// Any earlier scheduler is stopped first, so repeated calls leave one periodic sender.
		// With the defaults the first send runs 5 minutes after this call and then every 5
		// minutes.
		if (logMessageSendScheduledExecutor != null && !logMessageSendScheduledExecutor.isShutdown())
		{
			logMessageSendScheduledExecutor.shutdownNow();
			logMessageSendScheduledExecutor = null;
		}
		logMessageSendScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		logMessageSendScheduledExecutor.scheduleAtFixedRate(new LogMessageSendTask(), intervalAtStart, interval,
				TimeUnit.MINUTES);
	}

	private LogMessage getLogMessage(LoggingEvent loggingEvent)
	{
		LogMessage logMessage = new LogMessage();
		logMessage.setSource(source);
		logMessage.setLevel(loggingEvent.getLevel().toString());
		logMessage.setClassName(loggingEvent.getCallerData()[0].getClassName());
		logMessage.setMethodName(loggingEvent.getCallerData()[0].getMethodName());
		logMessage.setLineNumber(String.valueOf(loggingEvent.getCallerData()[0].getLineNumber()));
		logMessage.setMessage(loggingEvent.getFormattedMessage());
		logMessage.setDate(loggingEvent.getTimeStamp());
		logMessage.setThreadName(loggingEvent.getThreadName());

		if (loggingEvent.getThrowableProxy() != null)
		{
			ExceptionModel exceptionModel = new ExceptionModel();

			StringBuilder message = new StringBuilder(loggingEvent.getThrowableProxy().getClassName());
			message.append(": ").append(loggingEvent.getThrowableProxy().getMessage());
			exceptionModel.setMessage(message.toString());

			StackTraceElementProxy[] stackTraces = loggingEvent.getThrowableProxy().getStackTraceElementProxyArray();
			if (stackTraces != null)
			{
				StringBuilder stackTrace = new StringBuilder();
				for (StackTraceElementProxy proxy : stackTraces)
				{
					// Frames are joined with <br/> separators and none before the first; e.g. two
					// frames a and b give "a<br/>b".
					if (stackTrace.length() > 0)
					{
						stackTrace.append("<br/>");
					}
					stackTrace.append(proxy.toString());
				}
				exceptionModel.setStackTrace(stackTrace.toString());
			}
			logMessage.setException(exceptionModel);
		}
		return logMessage;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public int getMaxLogNumber()
	{
		return maxLogNumber;
	}

	public void setMaxLogNumber(int maxLogNumber)
	{
		this.maxLogNumber = maxLogNumber;
	}

	public int getInterval()
	{
		return interval;
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	public int getIntervalAtStart()
	{
		return intervalAtStart;
	}

	public void setIntervalAtStart(int intervalAtStart)
	{
		this.intervalAtStart = intervalAtStart;
	}

	private class LogMessageSendTask implements Runnable {
		public void run() {
			try {
				writeLog();
			} catch (Throwable t) {
				addStatus(new ErrorStatus(t.getMessage(), this, t));
			}
		}
	}

	private class LogMessageCollector implements Runnable {
		private LogMessage logMessage;

		public LogMessageCollector(LogMessage logMessage) {
			this.logMessage = logMessage;
		}

		@Override
		public void run() {
			synchronized (bufferLogMessages) {
				bufferLogMessages.add(logMessage);
			}

			// Each collected message while the buffer is at or above the threshold queues one more
			// send task, so a burst can queue several.
			if (bufferLogMessages.size() >= maxLogNumber) {
				logSenderExecutor.execute(new LogMessageSendTask());
			}
		}
	}

}
