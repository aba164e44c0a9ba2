/*
 * Keeps one trace as a tree of timed units. The open unit is found by walking from the root
 * through each unit's last child while that child is still running. enter adds a child there, exit
 * stamps its end time, and subTraceUnit grafts another watcher's finished tree into the same
 * place. Offsets in the rendered flat table or indented hierarchy are measured from the trace's
 * root.
 */
package com.quasavex.nuke.common.module.performance;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class TraceWatcher implements ITraceWatcher {

	private final String message;
	private final TraceUnit rootTraceUnit;

	public TraceWatcher(String message) {
		this.message = message;
		// The root starts its clock now and has no parent, so its first unit is itself.
		this.rootTraceUnit = new TraceUnit(message, null, null);
	}

	public String getMessage() {
		return message;
	}

	protected TraceUnit getRootTraceUnit() {
		return rootTraceUnit;
	}

	public void enter() {
		enter(getCallingInfo());
	}

	public void enter(String message) {
		TraceUnit tracingUnit = tracingUnit();
		if (tracingUnit != null) {
			tracingUnit.enterSubTraceUnit(message);
		}
	}

	protected void subTraceUnit(TraceUnit traceUnit) {
		TraceUnit tracingUnit = tracingUnit();
		if (tracingUnit != null) {
			// The copy keeps the source's times, but it hangs under this watcher's deepest open
			// unit and measures its offsets from this watcher's root.
			TraceUnit cloneTraceUnit = new TraceUnit(traceUnit.getMessage(), tracingUnit, tracingUnit.first);
			cloneTraceUnit.startTime = traceUnit.startTime;
			cloneTraceUnit.endTime = traceUnit.endTime;
			// The child list is shared, not copied, so the following rewrite of first also changes
			// those units in the source tree.
			cloneTraceUnit.subTraceUnits = traceUnit.subTraceUnits;
			setFirstTraceUnit(cloneTraceUnit.subTraceUnits, tracingUnit.first);
			tracingUnit.enterSubTraceUnit(cloneTraceUnit);
		}
	}

	public void exit() {
		TraceUnit tracingUnit = tracingUnit();
		if (tracingUnit != null) {
			// This closes the deepest unit that is still open. Once all children are closed, that
			// unit is the root, and the whole watcher becomes completed.
			tracingUnit.exit();
		}
	}

	public String toString() {
		return toTraceMessage(false);
	}

	public String toTraceMessage(boolean isTraceFlat) {
		return this.rootTraceUnit == null ? "" : (isTraceFlat ? this.rootTraceUnit.toFlatString() : this.rootTraceUnit.toHierarchyString());
	}

	@Override
	public boolean isCompleted() {
		// A root endTime of 0 means exit has not yet reached the root.
		return rootTraceUnit.endTime > 0;
	}

	/**
	 * Example: the root is open, with a closed child A and an open child B, and B holds only a
	 * closed C. The walk visits the root, then B, and stops at C, so it returns B. A closed root
	 * is itself returned.
	 */
	private TraceUnit tracingUnit() {
		TraceUnit subTraceUnit = rootTraceUnit;
		TraceUnit traceUnit = null;
		if (subTraceUnit != null) {
			do {
				traceUnit = subTraceUnit;
				subTraceUnit = traceUnit.getUncompletedTraceUnit();
			} while (subTraceUnit != null);
		}
		return traceUnit;
	}

	private void setFirstTraceUnit(List<TraceUnit> traceUnits, TraceUnit first) {
		if (CollectionUtils.isEmpty(traceUnits)) {
			return;
		}
		for (TraceUnit traceUnit : traceUnits) {
			traceUnit.first = first;
			setFirstTraceUnit(traceUnit.subTraceUnits, first);
		}
	}

	public static String getCallingInfo() {
		// On common JVMs index 0 is getStackTrace and index 1 is this method, so index 2 names the
		// method that called this one.
		final StackTraceElement stack = Thread.currentThread().getStackTrace()[2];
		return stack.getClassName() + "." + stack.getMethodName();
	}

	private static <T> T defaultIfNull(T object, T defaultValue) {
		return object != null ? object : defaultValue;
	}

	public static final class TraceUnit {
		/**
		 * A copy-on-write list lets another thread add a unit while the children are being
		 * iterated or formatted, without a ConcurrentModificationException.
		 */
		private List<TraceUnit> subTraceUnits = Lists.newCopyOnWriteArrayList();
		private String message;
		private TraceUnit parent;
		/**
		 * first is the root of the trace this unit belongs to. It is the base for offsets and for
		 * the share of the whole trace.
		 */
		private TraceUnit first;
		private long startTime;
		private long endTime = 0;

		private TraceUnit(String message, TraceUnit parent, TraceUnit first) {
			this.message = message;
			this.parent = parent;
			this.first = defaultIfNull(first, this);
			this.startTime = System.currentTimeMillis();
		}

		public String getMessage() {
			return message;
		}

		public long getStartTime() {
			// This is the number of milliseconds since the root started. For example, a unit
			// started at 1040 under a root started at 1000 gives 40.
			return first != null ? (startTime - first.startTime) : 0;
		}

		public long getEndTime() {
			// While the unit is open this returns -1, because an endTime of 0 is not after the
			// root's start.
			return (first != null && endTime > first.startTime) ? (endTime - first.startTime) : -1;
		}

		public long getDuration() {
			// An open unit has an endTime of 0, which is below its start time, so its duration is
			// -1.
			return endTime < startTime ? -1 : endTime - startTime;
		}

		public long getDurationOfSelf() {
			long duration = getDuration();
			if (duration < 0) {
				return -1;
			}
			if (this.subTraceUnits.isEmpty()) {
				return duration;
			}
			// The children's durations are subtracted: 100 ms with children of 30 and 50 ms leaves
			// 20 ms. When children outlast the unit, the result is held at 0.
			for (int i = 0; i < this.subTraceUnits.size(); i++) {
				TraceUnit traceUnit = this.subTraceUnits.get(i);
				duration -= traceUnit.getDuration();
			}
			return duration < 0 ? 0 : duration;
		}

		public double getPercentage() {
			double parentDuration = 0;
			double duration = getDuration();
			// parent Completed
			if (parent != null && parent.isCompleted()) {
				parentDuration = parent.getDuration();
			}
			// For example, 25 ms under a closed 100 ms parent gives 0.25. A missing or open parent
			// gives 0, unless the unit took 0 ms, which matches and gives 1.0.
			if (parentDuration == duration) {
				return 1.00;
			}
			return duration > 0 && parentDuration > 0 ? duration / parentDuration : 0;
		}

		public double getPercentageOfAll() {
			double firstDuration = 0;
			double duration = getDuration();
			// first Completed
			if (first != null && first.isCompleted()) {
				firstDuration = first.getDuration();
			}
			// For the root, first is the same unit, so a closed root reports 1.0, shown as 100%.
			if (firstDuration == duration) {
				return 1.00;
			}
			return duration > 0 && firstDuration > 0 ? duration / firstDuration : 0;
		}

		private void exit() {
			endTime = System.currentTimeMillis();
		}

		private boolean isCompleted() {
			return endTime > 0;
		}

		private void enterSubTraceUnit(String message) {
			subTraceUnits.add(new TraceUnit(message, this, first));
		}

		private void enterSubTraceUnit(TraceUnit traceUnit) {
			subTraceUnits.add(traceUnit);
		}

		private TraceUnit getUncompletedTraceUnit() {
			TraceUnit traceUnit = null;
			if (!subTraceUnits.isEmpty()) {
				traceUnit = subTraceUnits.get(subTraceUnits.size() - 1);
				if (traceUnit.isCompleted()) {
					traceUnit = null;
				}
			}
			return traceUnit;
		}

		/**
		 * Prints a header with the root's running time, then one row per unit in pre-order. Each
		 * row shows the share of the whole trace, the duration with own time in parentheses, the
		 * start offset and the name.
		 */
		public String toFlatString() {
			StringBuilder builder = new StringBuilder();
			builder.append(MessageFormat.format("running time = {0} ms\n", getDuration()));
			builder.append("-----------------------------------------------------\n");
			builder.append("%\tms\tStart Time\tTrace Name\n");
			builder.append("-----------------------------------------------------\n");

			toFlatString(builder);
			return builder.toString();
		}

		private void toFlatString(StringBuilder builder) {
			long startTime = getStartTime();
			long duration = getDuration();
			long durationOfSelf = getDurationOfSelf();
			double percent = getPercentage();
			double percentOfAll = getPercentageOfAll();
			Object[] params = new Object[] { message, startTime, duration, durationOfSelf, percent, percentOfAll };
			builder.append(MessageFormat.format("{5,number,##%}\t{2}({3})\t{1}\t{0}\n", params));
			for (TraceUnit traceUnit : subTraceUnits) {
				traceUnit.toFlatString(builder);
			}
		}

		private String toHierarchyString() {
			StringBuilder builder = new StringBuilder();
			toHierarchyString(builder, "", "");
			return builder.toString();
		}

		private void toHierarchyString(StringBuilder builder, String prefix1, String prefix2) {
			builder.append(prefix1);
			String message = getMessage();
			long startTime = getStartTime();
			long duration = getDuration();
			long durationOfSelf = getDurationOfSelf();
			double percent = getPercentage();
			double percentOfAll = getPercentageOfAll();
			Object[] params = new Object[] { message, startTime, duration, durationOfSelf, percent, percentOfAll };
			// A row reads like "25% [name - 40]: 25(5) ms", with the start offset after the dash.
			String pattern = "{5,number,##%} [{0} - {1,number}]: {2,number}({3,number}) ms";
			builder.append(MessageFormat.format(pattern, params));
			// Each child goes on a new line, indented one tab deeper than its parent.
			for (int i = 0; i < this.subTraceUnits.size(); i++) {
				TraceUnit traceUnit = this.subTraceUnits.get(i);
				builder.append('\n');
				if (i == this.subTraceUnits.size() - 1) {
					traceUnit.toHierarchyString(builder, prefix2 + "\t", prefix2 + "\t");
				} else if (i == 0) {
					traceUnit.toHierarchyString(builder, prefix2 + "\t", prefix2 + "\t");
				} else {
					traceUnit.toHierarchyString(builder, prefix2 + "\t", prefix2 + "\t");
				}
			}
		}
	}

}
