/*
 * Collects one operation's measurements: result, start and end times, keyed messages, error
 * entries, counters and timing samples. It then passes itself to each registered recorder. start
 * binds the tracer to the current thread and end unbinds it, so code deeper in the call path
 * reaches it through get(). PerfTemplate and the Derive wrappers drive that binding. Counter
 * updates lock their map and the multimaps are synchronized wrappers, so several threads can
 * report into one tracer. Recorders and the message builder are static and shared by all tracers.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;

/**
 * PerfTracer.
 */
public class PerfTracer {

	static final String EMPTY = "";

	/**
	 * Recorders called by record(); it holds one default recorder until setRecorders replaces the
	 * list for every tracer.
	 */
	private static List<PerfLogRecorder> RECORDERS = Lists.newArrayList((PerfLogRecorder) new DefaultPerfLogRecorder());

	/**
	 * Builder used by toString for every tracer; setDefaultMessageBuilder swaps it and refuses
	 * null.
	 */
	private static PerfMessageBuilder MESSAGE_BUILDER = new DefaultPerfMessageBuilder();

	final String operation;

	/**
	 * Free-text outcome; PerfTemplate sets "Success" when it creates the tracer and "Fail" on an
	 * exception.
	 */
	String result;

	/**
	 * Epoch milliseconds set by start and end; null before those run and after reset.
	 */
	Long startTimstamp;

	Long endTimstamp;

	/**
	 * Insertion-ordered set multimap: message keeps one value per key, messages adds more, and an
	 * equal value under one key is stored once.
	 */
	SetMultimap<String, Object> messages = Multimaps.synchronizedSetMultimap(LinkedHashMultimap.<String, Object> create());

	/**
	 * Totals per error code, filled only by the errorCount methods.
	 */
	Map<String, Long> errorCounts = Maps.newConcurrentMap();

	/**
	 * Each error call appends its message under its entry, so a repeated code keeps every message
	 * in call order.
	 */
	ListMultimap<ErrorCodeEntry, String> errors = Multimaps.synchronizedListMultimap(ArrayListMultimap.<ErrorCodeEntry, String> create());

	/**
	 * Totals from action and count; e.g. action("read", "db", 2) twice leaves "read.db" at 4.
	 */
	Map<String, Long> counts = Maps.newConcurrentMap();

	/**
	 * Keeps every sample per name in insertion order, duplicates included, so they can be summed
	 * with PerfUtils.total.
	 */
	ListMultimap<String, Long> statistics = Multimaps.synchronizedListMultimap(LinkedListMultimap.<String, Long> create());

	/**
	 * Names added with the print flag; a name stays once added, even if later samples pass false.
	 */
	Set<String> statisticsKeys = Sets.newCopyOnWriteArraySet();

	public static void setRecorders(final List<PerfLogRecorder> recorders) {
		// A null or empty list installs a fresh empty list, so record then does nothing. Otherwise
		// the caller's list itself is kept, and later changes to it take effect.
		if (CollectionUtils.isEmpty(recorders)) {
			RECORDERS = Lists.newArrayList();
		}
		else {
			RECORDERS = recorders;
		}
	}

	public static void setDefaultMessageBuilder(final PerfMessageBuilder builder) {
		if (builder == null) {
			throw new IllegalArgumentException("builder is required");
		}
		MESSAGE_BUILDER = builder;
	}

	public PerfTracer(final String operation) {
		super();
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}

	public String getResult() {
		return result;
	}

	public PerfTracer result(final String result) {
		this.result = result;
		return this;
	}

	public PerfTracer start() {
		startTimstamp = System.currentTimeMillis();
		// Binding replaces any tracer already bound on this thread.
		Context.set(this);
		return this;
	}

	public PerfTracer end() {
		endTimstamp = System.currentTimeMillis();
		// Clears the thread's binding even when a different tracer is bound there now.
		Context.remove();
		return this;
	}

	@Deprecated
	public PerfTracer parameter(final String key, final Object value) {
		return message(key, value);
	}

	public PerfTracer message(final String key, final Object value) {
		if (key == null || value == null) {
			return this;
		}

		// Earlier values are removed so the key holds just this one; put alone would add it beside
		// them.
		if (messages.containsKey(key)) {
			messages.removeAll(key);
		}
		messages.put(key, value);
		return this;
	}

	/**
	 * Unlike message, earlier values under the key are kept.
	 */
	public PerfTracer messages(final String key, final Object value) {
		if (key == null || value == null) {
			return this;
		}

		messages.put(key, value);
		return this;
	}

	@Deprecated
	public PerfTracer errorCount(final String errorCode, final int count) {
		increase(errorCounts, errorCode, new Integer(count).longValue());

		return this;
	}

	@Deprecated
	public PerfTracer errorCount(final String errorCode, final long count) {
		increase(errorCounts, errorCode, count);
		return this;
	}

	public PerfTracer error(final String source, final String sourceErrorCode, final String errorCode, final String message) {
		// Entries with equal source, source code and code share one key, so their messages gather
		// in one list.
		errors.put(new ErrorCodeEntry(source, sourceErrorCode, errorCode), message);
		return this;
	}

	public PerfTracer error(final String errorCode, final String message) {
		// Source and source code are null, so this key never equals an entry built with a non-null
		// source.
		errors.put(new ErrorCodeEntry(errorCode), message);
		return this;
	}

	public PerfTracer action(final String action, final String target, final int count) {
		increase(counts, PerfUtils.buildKey(action, target), new Integer(count).longValue());
		return this;
	}

	public PerfTracer action(final String action, final String target, final long count) {
		increase(counts, PerfUtils.buildKey(action, target), count);
		return this;
	}

	/**
	 * The result becomes a third word, e.g. "read.db.ok"; buildKey skips nulls, so a null result
	 * adds to "read.db".
	 */
	public PerfTracer action(final String action, final String target, final String result, final int count) {
		increase(counts, PerfUtils.buildKey(action, target, result), new Integer(count).longValue());
		return this;
	}

	public PerfTracer count(final String name, final int value) {
		// Negative values lower the total.
		increase(counts, name, new Integer(value).longValue());
		return this;
	}

	public PerfTracer count(final String name, final long value) {
		increase(counts, name, value);
		return this;
	}

	public PerfTracer statistics(final String name, final int value) {
		return statistics(name, Integer.valueOf(value).longValue());
	}

	/**
	 * The print flag defaults to true, so the name is marked in statisticsKeys.
	 */
	public PerfTracer statistics(final String name, final long value) {
		return statistics(name, value, true);
	}

	public PerfTracer statistics(final String name, final int value, final boolean printStatistics) {
		return statistics(name, Integer.valueOf(value).longValue(), printStatistics);
	}

	public PerfTracer statistics(final String name, final long value, final boolean printStatistics) {
		statistics.put(name, value);
		if (printStatistics) {
			statisticsKeys.add(name);
		}
		return this;
	}

	@Deprecated
	public PerfTracer durationStatistics(final String name, final long duration) {
		// Adds the sample without marking the name for printing.
		statistics.put(name, duration);
		return this;
	}

	protected void increase(final Map<String, Integer> map, final String name, final Integer count) {
		synchronized (map) {
			final Integer value = map.get(name);
			if (value == null) {
				map.put(name, count);
			}
			else {
				map.put(name, value + count);
			}
		}
	}

	/**
	 * get then put runs under the map's lock so two threads adding to one name lose no update; the
	 * concurrent map alone does not make the pair atomic. A missing name starts at count: adding 3
	 * then 4 leaves 7.
	 */
	protected void increase(final Map<String, Long> map, final String name, final Long count) {
		synchronized (map) {
			final Long value = map.get(name);
			if (value == null) {
				map.put(name, count);
			}
			else {
				map.put(name, value + count);
			}
		}
	}

	/**
	 * Clears everything but the operation name; the thread binding is left as it is.
	 */
	public PerfTracer reset() {
		this.result = null;
		this.startTimstamp = null;
		this.endTimstamp = null;

		messages.clear();
		errorCounts.clear();
		counts.clear();
		errors.clear();
		statistics.clear();
		statisticsKeys.clear();

		return this;
	}

	/**
	 * With nothing bound, the new "Unknown" tracer is neither bound nor stored, so data given to
	 * it is reachable only through the returned object.
	 */
	public static PerfTracer get() {
		final PerfTracer tracer = Context.get();

		if (tracer != null) {
			return tracer;
		}

		final PerfTracer perf = new PerfTracer("Unknown");
		return perf;
	}

	public static boolean isExist() {
		return Context.get() != null;
	}

	/**
	 * Recorders run in list order and their returned strings are discarded.
	 */
	public void record() {
		for (final PerfLogRecorder recorder : RECORDERS) {
			recorder.record(this);
		}
	}

	public <T> T duration(final String action, final String target, final Callable<T> callable) {
		return duration(action, target, callable, false);
	}

	/**
	 * Times the callable and, whether it returned or threw, adds 1 to action.target and one sample
	 * under action.target.duration. E.g. "load", "cfg" taking 12 ms adds 1 to "load.cfg" and 12 to
	 * "load.cfg.duration". Runtime exceptions pass unchanged and checked ones are wrapped in
	 * IllegalStateException.
	 */
	public <T> T duration(final String action, final String target, final Callable<T> callable, final boolean statistics) {
		final long startTimeMillis = System.currentTimeMillis();
		try {
			return callable.call();
		}
		catch (final RuntimeException e) {
			throw e;
		}
		catch (final Exception e) {
			throw new IllegalStateException(e);
		}
		finally {
			final long endTimeMillis = System.currentTimeMillis();
			action(action, target, 1);

			final String durationKey = PerfUtils.buildKey(action, target, "duration");
			// The flag decides whether the duration name is marked in statisticsKeys.
			statistics(durationKey, endTimeMillis - startTimeMillis, statistics);
		}
	}

	@Deprecated
	public <T> T durationStatistics(final String action, final String target, final Callable<T> callable) {
		return duration(action, target, callable);
	}

	@Override
	public String toString() {
		return MESSAGE_BUILDER.toString(this);
	}

	/**
	 * Holds one tracer per thread: set replaces the current one, remove clears it.
	 */
	static class Context {

		private static final ThreadLocal<PerfTracer> THREAD_LOCAL = new ThreadLocal<PerfTracer>();

		public static PerfTracer get() {
			return THREAD_LOCAL.get();
		}

		public static PerfTracer set(final PerfTracer tracer) {
			THREAD_LOCAL.set(tracer);
			return tracer;
		}

		public static void remove() {
			THREAD_LOCAL.remove();
		}
	}

	/**
	 * Key for errors; equality and hash use all three fields, any of which may be null.
	 */
	static class ErrorCodeEntry {

		private final String source;

		private final String sourceErrorCode;

		private final String errorCode;

		/**
		 * @param errorCode
		 */
		public ErrorCodeEntry(final String errorCode) {
			this(null, null, errorCode);
		}

		/**
		 * @param source
		 * @param sourceErrorCode
		 * @param errorCode
		 */
		public ErrorCodeEntry(final String source, final String sourceErrorCode, final String errorCode) {
			super();
			this.source = source;
			this.sourceErrorCode = sourceErrorCode;
			this.errorCode = errorCode;
		}

		public String getSource() {
			return source;
		}

		public String getSourceErrorCode() {
			return sourceErrorCode;
		}

		public String getErrorCode() {
			return errorCode;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (errorCode == null ? 0 : errorCode.hashCode());
			result = prime * result + (source == null ? 0 : source.hashCode());
			result = prime * result + (sourceErrorCode == null ? 0 : sourceErrorCode.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final ErrorCodeEntry other = (ErrorCodeEntry) obj;
			if (errorCode == null) {
				if (other.errorCode != null) {
					return false;
				}
			}
			else if (!errorCode.equals(other.errorCode)) {
				return false;
			}
			if (source == null) {
				if (other.source != null) {
					return false;
				}
			}
			else if (!source.equals(other.source)) {
				return false;
			}
			if (sourceErrorCode == null) {
				if (other.sourceErrorCode != null) {
					return false;
				}
			}
			else if (!sourceErrorCode.equals(other.sourceErrorCode)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "ErrorCodeEntry [source=" + source + ", sourceErrorCode="
					+ sourceErrorCode + ", errorCode=" + errorCode + "]";
		}

	}
}
