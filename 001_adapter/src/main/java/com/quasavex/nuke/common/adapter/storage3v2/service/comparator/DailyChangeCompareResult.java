/*
 * Carries the three outputs of a comparison run: the caches that changed, the change kind per date
 * and room category, and the log entries. The setters store the given collections by reference, so
 * a result filled by AvailStatusChangeCompareHelper shares those collections with the helper.
 * equals and hashCode cover all three fields, and either null or empty collections are handled.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.comparator;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.storage3v2.DailyLog;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DailyChangeCompareResult implements IDailyChangeCompareResult {
	/**
	 * Defaults to empty collections, so a result that is never filled reports no changes rather
	 * than null.
	 */
	private Set<DailyCache> changedCaches = Sets.newHashSet();
	private Map<DailyRoomCategory, DailyChange> dailyChanges = Maps.newHashMap();
	private List<DailyLog> dailyLogs = Lists.newArrayList();

	/* (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.storage3v2.service.comparator.IDailyChangeCompareResult#getChangedCaches()
	 */
	@Override
	public Set<DailyCache> getChangedCaches() {
		return changedCaches;
	}

	/**
	 * Stores the reference itself, so later changes to the passed set show through this result.
	 */
	public void setChangedCaches(Set<DailyCache> changedCaches) {
		this.changedCaches = changedCaches;
	}

	/* (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.storage3v2.service.comparator.IDailyChangeCompareResult#getDailyChanges()
	 */
	@Override
	public Map<DailyRoomCategory, DailyChange> getDailyChanges() {
		return dailyChanges;
	}

	public void setDailyChanges(Map<DailyRoomCategory, DailyChange> dailyChanges) {
		this.dailyChanges = dailyChanges;
	}

	/* (non-Javadoc)
	 * @see com.quasavex.nuke.common.adapter.storage3v2.service.comparator.IDailyChangeCompareResult#getDailyLogs()
	 */
	@Override
	public List<DailyLog> getDailyLogs() {
		return dailyLogs;
	}

	/**
	 * The list is kept as given, so a caller still holding it sees any entries added later.
	 */
	public void setDailyLogs(List<DailyLog> availLogs) {
		this.dailyLogs = availLogs;
	}

	@Override
	public int hashCode() {
		// Combines the three field hashes in the same order equals compares them, so equal results
		// get equal hash codes. A null field contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dailyLogs == null) ? 0 : dailyLogs.hashCode());
		result = prime * result + ((changedCaches == null) ? 0 : changedCaches.hashCode());
		result = prime * result + ((dailyChanges == null) ? 0 : dailyChanges.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a DailyChangeCompareResult even
		// with the same contents.
		if (getClass() != obj.getClass())
			return false;
		DailyChangeCompareResult other = (DailyChangeCompareResult) obj;
		if (dailyLogs == null) {
			if (other.dailyLogs != null)
				return false;
		} else if (!dailyLogs.equals(other.dailyLogs))
			return false;
		if (changedCaches == null) {
			if (other.changedCaches != null)
				return false;
		} else if (!changedCaches.equals(other.changedCaches))
			return false;
		if (dailyChanges == null) {
			if (other.dailyChanges != null)
				return false;
		} else if (!dailyChanges.equals(other.dailyChanges))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DailyChangeCompareResult [changedCaches=" + changedCaches + ", dailyChanges=" + dailyChanges + ", dailyLogs=" + dailyLogs + "]";
	}
	
}
