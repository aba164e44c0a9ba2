/*
 * Marks room-category dates whose advance-booking window has just moved as inventory changes for
 * one hotel, so that those dates are pushed again. execute loads the daily caches from the hotel's
 * current local date through maxLoadDays ahead, builds an AdvanceDay (min, max) pair from each
 * room category's restrictions, and groups the cached dates under equal pairs. For each pair,
 * getPossibleDays works out the dates sitting on either edge of the window relative to today, and
 * getDailyChanges keeps only the cached dates among them. The merged result is saved through the
 * change log service. The three services must be injected through their setters before execute
 * runs.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.executor;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.quasavex.nuke.common.adapter.storage3v2.DailyLog;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RestrictionsPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.service.DailyCacheService;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.RefreshTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.repository.TimeZoneGetter;
import com.quasavex.nuke.common.adapter.storage3v2.utils.StorageUtils;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class RefreshTaskExecutorImpl implements RefreshTaskExecutor<RefreshTask> {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected DailyCacheService dailyCacheService;
	protected DailyChangeLogService dailyChangeLogService;
	protected TimeZoneGetter timeZoneGetter;
	
	/**
	 * Used unless setMaxLoadDays replaces it, so by default the span runs from today to today plus
	 * 365 days.
	 */
	protected static final int DEFAULT_MAX_LOAD_DAYS = 365;
	protected int maxLoadDays = DEFAULT_MAX_LOAD_DAYS;
	
	@Override
	@Perf(operation="Refresh")
	@PerfParameters({@PerfParameter(name="hotel", value="{0}.hotelCode")})
	public void execute(RefreshTask task) {
		final String hotelCode = task.getHotelCode();
		// "Today" is taken in the task's own time zone, so every advance-day offset below counts
		// from the hotel's date, not the server's.
		final LocalDate now = getHotelNowLocalDate(task);
		// Build advance day pattern related to room category and date which cache hit. 
		final LocalDate start = now;
		final LocalDate end = start.plusDays(maxLoadDays);
		final Map<LocalDate, DailyCache> dailyCaches = dailyCacheService.loadByDateSpan(hotelCode, start, end);
		// Keyed by AdvanceDay value, so caches with the same (min, max) pair share one multimap of
		// room category to dates and their possible days are computed once.
		final Map<AdvanceDay, Multimap<RoomCategory, LocalDate>> advanceDayMap
			= Maps.newHashMap();
		
		for (DailyCache dailyCache:dailyCaches.values()) {
			final LocalDate date = dailyCache.getDate();
            final Map<RoomCategory, RestrictionsPattern> restrictionsPatternMap = dailyCache.getRestrictions();
            for (final Map.Entry<RoomCategory, RestrictionsPattern> entry : restrictionsPatternMap.entrySet()){
				final RoomCategory roomCategory = entry.getKey();
				AdvanceDay advanceDay = buildAdvanceDay(entry.getValue());
                // A null pair means the pattern has no restrictions or no positive bound, so
                // nothing can shift for that category on that date.
                if(advanceDay==null) continue;
				// The multimap is created on first use for each distinct pair; HashMultimap also
				// drops a repeated category-date entry.
				Multimap<RoomCategory, LocalDate> roomCategoryMultimap=advanceDayMap.get(advanceDay);				
				if (roomCategoryMultimap == null){
					roomCategoryMultimap = HashMultimap.create();
					advanceDayMap.put(advanceDay, roomCategoryMultimap);
				}
				roomCategoryMultimap.put(roomCategory, date);
			}
		}
		
		// Merged across all pairs; if two pairs flag the same category and date, putAll keeps one
		// entry, and its value is Inventory either way.
		final Map<DailyRoomCategory, DailyChange> dailyChanges=Maps.newHashMap();
		final Set<AdvanceDay> advanceDays = advanceDayMap.keySet();
		PerfTracer.get().count("advance.day", advanceDays.size());
		for(AdvanceDay advanceDay : advanceDays){
			dailyChanges.putAll(getDailyChanges(advanceDay, advanceDayMap.get(advanceDay), now, task.getHotelCode()));
		}
		
		// Nothing is saved when no cached date fell on a window edge.
		if (MapUtils.isNotEmpty(dailyChanges)){
			logger.debug("update daily change:" + dailyChanges.keySet());
			PerfTracer.get().count("daily.changes", dailyChanges.size());
			dailyChangeLogService.save(hotelCode, StorageUtils.convert(dailyChanges), true);
		}
	}
	
	@SuppressWarnings("deprecation")
	protected LocalDate getHotelNowLocalDate(RefreshTask task) {
        return new LocalDate(DateTimeZone.forID(timeZoneGetter.getTimeZone(task)));
	}
	
	/**
	 * Crosses every room category of one pair with that pair's possible days and keeps the days
	 * the category has a cache for, each as an Inventory change plus a log entry carrying the
	 * pair's bounds.
	 */
	protected Map<DailyRoomCategory, DailyChange> getDailyChanges(final AdvanceDay advanceDay, final Multimap<RoomCategory,LocalDate> roomCategoryMultimap,final LocalDate now,final String hotelCode){
		final Map<DailyRoomCategory, DailyChange> dailyChanges = Maps.newHashMap();
		final Set<LocalDate> possibleDays = getPossibleDays(advanceDay, now);
		final List<DailyLog> availLogs = Lists.newArrayList();
		for (RoomCategory roomCategory : roomCategoryMultimap.keySet()){
			final Collection<LocalDate> dates = roomCategoryMultimap.get(roomCategory);
			for (LocalDate possibleDay : possibleDays){
				if (dates.contains(possibleDay)){
					DailyRoomCategory dailyRoomCategory = new DailyRoomCategory(roomCategory, possibleDay);
					dailyChanges.put(dailyRoomCategory, DailyChange.Inventory);
					availLogs.add(DailyLog.logInventoryChangeByAdvanceDayRefresh(hotelCode, dailyRoomCategory, advanceDay.getMinAdvanceDay(), advanceDay.getMaxAdvanceDay()));
				}
			}
		}
		// Runs once per pair, including when no date matched and the list is empty.
		DailyLog.writeLog(hotelCode, availLogs);
		return dailyChanges;
	}
	
	/**
	 * Gives the day before and the day of the min bound, and the day of and the day after the max
	 * bound, counted from now. Example: min 3 and max 10 give now+2, now+3, now+10 and now+11.
	 * Overlaps collapse in the set: min 2 and max 1 give only now+1 and now+2.
	 */
	protected Set<LocalDate> getPossibleDays(AdvanceDay advanceDay,LocalDate now){
		final Integer minAdvanceDay = advanceDay.getMinAdvanceDay();
		final Set<LocalDate> possibleDays = Sets.newHashSet();
        // A null or non-positive bound adds no days, so a pair with one usable bound yields only
        // two dates.
        if (minAdvanceDay != null && minAdvanceDay > 0){
        	possibleDays.add(now.plusDays(minAdvanceDay - 1));
        	possibleDays.add(now.plusDays(minAdvanceDay));
        }
        final Integer maxAdvanceDay = advanceDay.getMaxAdvanceDay();
        if (maxAdvanceDay != null && maxAdvanceDay > 0){
        	possibleDays.add(now.plusDays(maxAdvanceDay));
        	possibleDays.add(now.plusDays(maxAdvanceDay + 1));
        }
        return possibleDays;
	}
	
	/**
	 * Returns null when there is nothing to track; otherwise both raw values are kept, even if one
	 * is null or non-positive, because getPossibleDays skips such a bound on its own.
	 */
	protected AdvanceDay buildAdvanceDay(RestrictionsPattern restrictionsPattern){
		if (restrictionsPattern == null || restrictionsPattern.getRestrictions() == null){
			return null;
		}
		final Integer minAdvanceDay = restrictionsPattern.getMinAdvanceDay();
		final Integer maxAdvanceDay = restrictionsPattern.getMaxAdvanceDay();
		if ((minAdvanceDay == null || minAdvanceDay <= 0)
				&& (maxAdvanceDay == null || maxAdvanceDay <= 0)){
			return null;
		}
		return new AdvanceDay(minAdvanceDay, maxAdvanceDay);
	}

	@Required
	public void setDailyCacheService(DailyCacheService dailyCacheService) {
		this.dailyCacheService = dailyCacheService;
	}

	@Required
	public void setDailyChangeLogService(DailyChangeLogService dailyChangeLogService) {
		this.dailyChangeLogService = dailyChangeLogService;
	}

	@Required
	public void setTimeZoneGetter(TimeZoneGetter timeZoneGetter) {
		this.timeZoneGetter = timeZoneGetter;
	}

	/**
	 * Optional; a smaller value shortens the cache span and drops the later dates from the check.
	 */
	public void setMaxLoadDays(int maxLoadDays) {
		this.maxLoadDays = maxLoadDays;
	}

	/**
	 * Immutable value pair used as a hash-map key, so equals and hashCode compare both bounds and
	 * accept nulls.
	 */
	public static class AdvanceDay {
		private Integer minAdvanceDay;
		private Integer maxAdvanceDay;

		public AdvanceDay(Integer minAdvanceDay, Integer maxAdvanceDay) {
			this.minAdvanceDay = minAdvanceDay;
			this.maxAdvanceDay = maxAdvanceDay;
		}

		public Integer getMinAdvanceDay() {
			return minAdvanceDay;
		}

		public Integer getMaxAdvanceDay() {
			return maxAdvanceDay;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((maxAdvanceDay == null) ? 0 : maxAdvanceDay.hashCode());
			result = prime
					* result
					+ ((minAdvanceDay == null) ? 0 : minAdvanceDay.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AdvanceDay other = (AdvanceDay) obj;
			if (maxAdvanceDay == null) {
				if (other.maxAdvanceDay != null)
					return false;
			} else if (!maxAdvanceDay.equals(other.maxAdvanceDay))
				return false;
			if (minAdvanceDay == null) {
				if (other.minAdvanceDay != null)
					return false;
			} else if (!minAdvanceDay.equals(other.minAdvanceDay))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "AdvanceDay [minAdvanceDay=" + minAdvanceDay
					+ ", maxAdvanceDay=" + maxAdvanceDay + "]";
		}
	}
}
