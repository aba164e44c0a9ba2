/*
 * Wraps another AvailabilityChangeLogService, passing save, getById and clearExpired to it, and
 * serves findChanges from a Spring cache that holds each log's changes as Properties text keyed by
 * log id. findChanges reads only log headers through the DAO, using the earliest since across the
 * requested hotels. It then expands each log that is new enough for its hotel from the cache,
 * loading and caching on a miss. Logs that were fetched but are not needed are warmed into the
 * cache on a background pool. The delegate, DAO, cache manager and cache name must all be set
 * before use.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.service;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChangePattern;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilitySpanKey;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.module.concurrent.SingleThreadFactory;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.transaction.annotation.Transactional;

public class AvailabilityChangeLogServiceEhCacheImpl implements AvailabilityChangeLogService {

	/**
	 * Ten worker threads run the background cache loads submitted by loadChangesToEhCache.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10, new SingleThreadFactory("LoadChangesToEhCache"));

	private AvailabilityChangeLogDao availabilityChangeLogDao;

	/**
	 * Delegate that does the real persistence; cache misses load their entity through its getById.
	 */
	private AvailabilityChangeLogService availabilityChangeLogService;

	private CacheManager cacheManager;

	private String cacheName;

	/**
	 * When true, save writes each new log into the cache at once instead of waiting for the first
	 * read.
	 */
	private boolean cacheAfterSave = false;

	@Override
	@Transactional(readOnly = true)
	public Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> findChanges(Map<String, Long> sinceByHotel) {
		// Needed because Collections.min below throws NoSuchElementException on an empty
		// collection.
		if (sinceByHotel.isEmpty())
			return Maps.newHashMap();

		// One query with the smallest since covers every requested hotel; per-hotel filtering
		// happens in the loop below.
		List<AvailabilityChangeLog> availabilityChangeLogs = availabilityChangeLogDao.findChangesIgnoreDetails(Collections.min(sinceByHotel.values()));

		// hotelCode, <ratePlanCode|roomTypeCode|checkInStart|...|los|offset,
		// AvailabilityChange>
		// 混合所有的变更点，并且优化
		Map<String, Map<String, AvailabilityChange>> changes = Maps.newHashMap();
		// Every requested hotel starts with an empty map, so changes.get(hotelCode) below is
		// non-null for requested hotels; hotels still empty at the end are dropped from the
		// result.
		for (String hotelCode : sinceByHotel.keySet()) {
			changes.put(hotelCode, Maps.<String, AvailabilityChange> newHashMap());
		}

		for (AvailabilityChangeLog availabilityChangeLog : availabilityChangeLogs) {
			final String hotelCode = availabilityChangeLog.getHotelCode();

			Long hotelSince = sinceByHotel.get(hotelCode);

			// A log is merged only when its hotel was requested and its time is at or after that
			// hotel's since. For example, with H1 since 1000 and H2 since 5000 the query uses
			// 1000, and an H2 log at 3000 is fetched but only warmed in the background.
			if (hotelSince != null && !availabilityChangeLog.getChangeDateTimeAsMachineDateTime().isBefore(new DateTime(hotelSince))) {
				// now to load details
				Map<String, AvailabilityChange> availabilityChanges = getAvailabilityChangesFromCache(availabilityChangeLog.getId());
				Map<String, AvailabilityChange> hotelAvailabilityChanges = changes.get(hotelCode);

				for (Map.Entry<String, AvailabilityChange> availabilityChangeEntry : availabilityChanges.entrySet()) {
					AvailabilityChange availabilityChange = availabilityChangeEntry.getValue();
					if (AvailabilityChange.None.equals(availabilityChange)) {
						continue;
					}

					String availabilityKey = availabilityChangeEntry.getKey();
					AvailabilityChange hotelAvailabilityChange = hotelAvailabilityChanges.get(availabilityKey);
					// Keys are the span key string plus a day offset, so only logs with identical
					// span keys merge here through plus; keys from differently shaped spans stay
					// apart until the conversion below.
					if (hotelAvailabilityChange == null) {
						hotelAvailabilityChange = availabilityChange;
					} else {
						// 相加
						hotelAvailabilityChange = hotelAvailabilityChange.plus(availabilityChange);
					}
					hotelAvailabilityChanges.put(availabilityKey, hotelAvailabilityChange);
				}
			} else {
				loadChangesToEhCache(availabilityChangeLog.getId());
			}
		}

		// 整理输出
		Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> availabilityChanges = Maps.newHashMap();
		// Converts the merged string keys back to room categories; different span keys can land on
		// the same check-in date, so a second merge with plus is needed.
		for (Map.Entry<String, Map<String, AvailabilityChange>> entry : changes.entrySet()) {
			Map<String, AvailabilityChange> hotelChanges = entry.getValue();
			if (hotelChanges == null || hotelChanges.isEmpty()) {
				continue;
			}
			Map<AvailabilityRoomCategory, AvailabilityChange> hotelAvailabilityChanges = Maps.newHashMap();
			for (Map.Entry<String, AvailabilityChange> hotelChangeEntry : hotelChanges.entrySet()) {
				// The reader expects six parts: rate plan at 0, room type at 1, the span's start
				// date at 2, los at 4, and the appended day offset at 5; keys of any other shape
				// are skipped.
				String[] values = hotelChangeEntry.getKey().split("\\|");
				if (values.length != 6) {
					continue;
				}

				String ratePlanCode = values[0];
				String roomTypeCode = values[1];
				// The check-in is the span start plus the offset; for example, a start on the 3rd
				// with offset 2 gives the 5th.
				LocalDate checkIn = new LocalDate(values[2]).plusDays(Integer.parseInt(values[5]));
				int los = Integer.parseInt(values[4]);
				AvailabilityRoomCategory availabilityKey = new AvailabilityRoomCategory(checkIn, los, roomTypeCode, ratePlanCode);

				AvailabilityChange availabilityChange = hotelAvailabilityChanges.get(availabilityKey);
				if (availabilityChange == null) {
					availabilityChange = hotelChangeEntry.getValue();
				} else {
					availabilityChange = availabilityChange.plus(hotelChangeEntry.getValue());
				}
				hotelAvailabilityChanges.put(availabilityKey, availabilityChange);
			}
			availabilityChanges.put(entry.getKey(), hotelAvailabilityChanges);
		}
		return availabilityChanges;
	}

	/**
	 * Background load for a log whose details are not needed now. It checks the cache first so a
	 * cached log is not reloaded, and it discards any failure, which leaves the next read to load
	 * the log synchronously.
	 */
	private void loadChangesToEhCache(Long id) {
		final Long changedLogId = id;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					if (cacheManager.getCache(cacheName).get(changedLogId) == null) {
						getAvailabilityChangesFromCache(changedLogId);
					}
				} catch (Throwable e) {

				}
			}
		});

	}

	@Override
	public List<AvailabilityChangeLog> save(String hotelCode, Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges, boolean stripNoneChanged) {
		// The delegate persists first; its ids become the cache keys, hence the null check below.
		List<AvailabilityChangeLog> logs = availabilityChangeLogService.save(hotelCode, availabilityChanges, stripNoneChanged);
		// cache each AvailabilityChangeLog that it saved
		if (cacheAfterSave) {
			for (AvailabilityChangeLog log : logs) {
				Preconditions.checkNotNull(log.getId(), "id is null after save AvailabilityChangeLog");
				getAvailabilityChangesFromCache(log.getId());
			}
		}
		return logs;
	}

	/**
	 * Returns the log's non-None changes keyed by span key string, "|", then day offset. On a miss
	 * it loads the entity through the delegate, writes each span key's toString and pattern's
	 * toString as one Properties entry, and caches the stored text under the id.
	 */
	private Map<String, AvailabilityChange> getAvailabilityChangesFromCache(Long id) {
		Map<String, AvailabilityChange> availabilityChanges = Maps.newHashMap();
		Cache cache = cacheManager.getCache(cacheName);
		Cache.ValueWrapper valueWrapper = cache.get(id);
		if (valueWrapper == null) {
			Properties props = new Properties();
			Map<AvailabilitySpanKey, AvailabilityChangePattern> changePatterns = availabilityChangeLogService.getById(id).getChanges();
			for (Map.Entry<AvailabilitySpanKey, AvailabilityChangePattern> entry : changePatterns.entrySet()) {
				props.setProperty(entry.getKey().toString(), entry.getValue().toString());
			}

			// If building or caching the text throws, valueWrapper stays null and the check below
			// turns that into IllegalStateException.
			try {
				Writer writer = new StringWriter();
				props.store(writer, null);
				valueWrapper = new SimpleValueWrapper(writer.toString());
				cache.put(id, valueWrapper.get());
			} catch (Exception e) {
			}
		}
		if (valueWrapper == null) {
			throw new IllegalStateException("load changes [" + id + "] failed");
		}

		// Each character of a pattern string is one day, decoded by valueOfTag, at offset i from
		// the span start, and None days are left out. An IOException while reading ends parsing
		// and returns what was collected so far.
		try {
			Properties props = new Properties();
			props.load(new StringReader((String) valueWrapper.get()));

			for (String propName : props.stringPropertyNames()) {
				String changeMask = props.getProperty(propName);
				int length = changeMask.length();
				for (int i = 0; i < length; i++) {
					AvailabilityChange availabilityChange = AvailabilityChange.valueOfTag(changeMask.charAt(i));
					if (!AvailabilityChange.None.equals(availabilityChange)) {
						availabilityChanges.put(propName + "|" + i, availabilityChange);
					}
				}
			}
		} catch (IOException e) {
		}

		return availabilityChanges;
	}

	@Override
	public void clearExpired(DateTime deadline, int clearSizeEachTime) {
		availabilityChangeLogService.clearExpired(deadline, clearSizeEachTime);
	}

	@Override
	public AvailabilityChangeLog getById(Long id) {
		return availabilityChangeLogService.getById(id);
	}

	public void setAvailabilityChangeLogService(AvailabilityChangeLogService availabilityChangeLogService) {
		this.availabilityChangeLogService = availabilityChangeLogService;
	}

	public void setAvailabilityChangeLogDao(AvailabilityChangeLogDao availabilityChangeLogDao) {
		this.availabilityChangeLogDao = availabilityChangeLogDao;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public void setCacheAfterSave(boolean cacheAfterSave) {
		this.cacheAfterSave = cacheAfterSave;
	}

}
