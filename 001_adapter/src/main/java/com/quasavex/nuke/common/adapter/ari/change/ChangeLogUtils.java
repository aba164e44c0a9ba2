/*
 * Static helpers over ChangeLog's seven change maps. One collects the union of all changed days;
 * the other folds one change log into another. Merging walks each source map and, per category,
 * either adopts the source pattern or replaces the target's pattern with one built from the union
 * of both day sets. The target log's maps are changed in place, and the source is only read.
 */
package com.quasavex.nuke.common.adapter.ari.change;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class ChangeLogUtils {
	private ChangeLogUtils() {
	}

	public static Set<LocalDate> getChangedDays(ChangeLog changeLog) {
		Set<LocalDate> days = Sets.newHashSet();
		days.addAll(getDays(changeLog.getLosInventoryChanges()));
		days.addAll(getDays(changeLog.getInventoryChanges()));
		days.addAll(getDays(changeLog.getFplosChanges()));
		days.addAll(getDays(changeLog.getRateChanges()));
		days.addAll(getDays(changeLog.getAvailabilityInventoryChanges()));
		days.addAll(getDays(changeLog.getAvailabilityRateChanges()));
		days.addAll(getDays(changeLog.getRestrictionsChanges()));
		return days;
	}

	public static <T> void mergeChangeLog(ChangeLog mergedChangeLog, ChangeLog changeLog) {
		mergePatternChanges(mergedChangeLog.getLosInventoryChanges(), changeLog.getLosInventoryChanges());
		mergePatternChanges(mergedChangeLog.getRateChanges(), changeLog.getRateChanges());
		mergePatternChanges(mergedChangeLog.getInventoryChanges(), changeLog.getInventoryChanges());
		mergePatternChanges(mergedChangeLog.getFplosChanges(), changeLog.getFplosChanges());
		mergePatternChanges(mergedChangeLog.getRestrictionsChanges(), changeLog.getRestrictionsChanges());
		mergePatternChanges(mergedChangeLog.getAvailabilityInventoryChanges(),changeLog.getAvailabilityInventoryChanges());
		mergePatternChanges(mergedChangeLog.getAvailabilityRateChanges(), changeLog.getAvailabilityRateChanges());
	}

	private static Set<LocalDate> getDays(Map<?, ChangePattern> changes) {
		Set<LocalDate> days = Sets.newHashSet();
		// A day shared by several categories or maps appears once, since results are gathered in
		// sets.
		for (ChangePattern pattern : changes.values()) {
			days.addAll(pattern.getChangeDays());
		}
		return days;
	}

	private static <T> void mergePatternChanges(Map<T, ChangePattern> mergedPatternChanges,
			Map<T, ChangePattern> patternChanges) {
		for (Map.Entry<T, ChangePattern> entry : patternChanges.entrySet()) {
			T roomCategory = entry.getKey();
			ChangePattern mergedPattern = mergedPatternChanges.get(roomCategory);
			// A category absent from the target takes the source's pattern object itself;
			// ChangePattern offers no method that changes its days after construction.
			if (mergedPattern == null) {
				mergedPatternChanges.put(roomCategory, entry.getValue());
			} else {
				// Example: target days {D, D+1} and source days {D+1, D+3} give a new pattern with
				// {D, D+1, D+3}.
				Set<LocalDate> changeDays = Sets.newHashSet(mergedPattern.getChangeDays());
				changeDays.addAll(entry.getValue().getChangeDays());
				// When both sets are empty, the target's existing empty pattern stays in place.
				if (changeDays.isEmpty()) {
					continue;
				}
				mergedPatternChanges.put(roomCategory, new ChangePattern(changeDays));
			}

		}
	}
}
