/*
 * Runs a job every few minutes that, once per hotel-local day, re-marks inventory for each hotel's
 * configured advance days. For each hotel it decides through needSyncAdvRate whether today's run
 * is still due. It turns the advance-day offsets into dates, loads the daily caches for that span
 * and saves an Inventory daily change for every room category found on those dates. It then
 * optionally rebuilds availability change logs. Both result lists go to empty hooks that
 * subclasses override, and the hotel's last-sync time is saved only after doRun returns normally.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.job;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.domain.DailyChangeLog;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.adapter.storage3.cache.service.DailyCacheService;
import com.quasavex.nuke.common.adapter.storage3.cache.service.HotelService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSetting;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.HotelSettingService;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.SyncDailyCache2AvailabilityCacheService;
import com.quasavex.nuke.common.adapter.storage3.log.AvailLogs;
import com.quasavex.nuke.common.module.concurrent.SingleThreadFactory;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 提前N天的每日定时Job
 * 
 * 
 */
@Service("syncAdvanceRateCacheJob")
public class SyncAdvanceRateCacheJob implements InitializingBean {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Passed both to the availability sync and to subclasses that create update tasks, so changing
	 * it changes both.
	 */
	protected String specifiedUpdateType = "Change";
	/**
	 * Read once when afterPropertiesSet schedules the task, so setSchedulePeriod has an effect
	 * only if called before then.
	 */
	private int schedulePeriod = 5; // in minutes

	/**
	 * A single thread means runs never overlap; with a fixed rate, a run longer than the period
	 * only delays the next one.
	 */
	private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new SingleThreadFactory("timed.sync.advance.rate.cache.thread"));

	@Autowired
	protected SyncDailyCache2AvailabilityCacheService syncDailyCache2AvailabilityCacheService;
	@Autowired
	protected DailyCacheService dailyCacheService;
	@Autowired
	protected DailyChangeLogService dailyChangeLogService;
	@Autowired
	protected HotelService hotelService;
	@Autowired
	protected HotelSettingService hotelSettingService;

	/**
	 * Hotel settings are reloaded from the service at most once per 30 minutes of disuse, so
	 * setting edits can take that long to be seen.
	 */
	private LoadingCache<String, HotelSetting> hotelSettingCaches;

	/**
	 * When false, doRun stops after the daily inventory changes and builds no availability change
	 * logs.
	 */
	protected boolean availabilityConvertEnable = true;

	@Override
	public void afterPropertiesSet() throws Exception {
		// The cache is built before scheduling because the task starts with zero delay and reads
		// it at once.
		hotelSettingCaches = CacheBuilder.newBuilder().expireAfterAccess(30, TimeUnit.MINUTES).build(
				new CacheLoader<String, HotelSetting>() {
					@Override
					public HotelSetting load(String hotelCode) throws Exception {
						return hotelSettingService.getHotelSetting(hotelCode);
					}
				});

		// The outer catch matters because a scheduleAtFixedRate task that throws is never run
		// again.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					List<Hotel> hotels = hotelService.loadAllHotels();

					for (Hotel hotel : hotels) {
						String hotelCode = hotel.getHotelCode();

						// A failure for one hotel is logged and skipped, and since its last-sync
						// time is not saved it is retried on the next tick.
						try {
							HotelSetting hotelSetting = hotelSettingCaches.get(hotelCode);

							if (!needSyncAdvRate(hotel.getLastSyncAdvDateTime(), hotelSetting))
								continue; // 酒店当地今天已经同步过了

							// Captured before doRun so the saved time marks the start of the work,
							// not its end.
							DateTime lastSyncAdvDateTime = hotelSetting.getHotelNowTime(); // 取任务开始时间
							logger.debug("start sync rate cache for advance job for hotelCode[" + hotelCode + "]");

							doRun(hotel, hotelSetting);

							hotel.setLastSyncAdvDateTime(lastSyncAdvDateTime);
							hotelService.saveOrUpdateHotel(hotel); // 记录本次同步时间
							logger.debug("end sync rate cache for advance job for hotelCode[" + hotelCode + "]");
						} catch (Exception e) {
							logger.error("SyncAdvanceRate for Hotel[" + hotelCode + "] failed ", e);
						}
					}
				} catch (Exception e) {
					logger.error("SyncAdvanceRateCacheThread Error: ", e);
				}
			}
		}, 0, schedulePeriod, TimeUnit.MINUTES);
	}

	/**
	 * Works out the target dates, loads the daily caches covering them, then records daily changes
	 * and, if enabled, availability changes; it returns early when there are no dates or no
	 * caches.
	 */
	protected void doRun(Hotel hotel, HotelSetting hotelSetting) {
		String hotelCode = hotel.getHotelCode();
		Set<LocalDate> syncAdvDays = getSyncAdvDays(hotel, hotelSetting);
		logger.debug("Start sync rate cache for advance job for hotelCode[" + hotelCode + "], syncAdvDays=" + syncAdvDays);
		if (CollectionUtils.isEmpty(syncAdvDays))
			return;

		// The load covers the whole span from min to max. For example, offsets {3,10} give days
		// 2,3,4,9,10,11, and dates 5 to 8 are loaded too.
		LocalDate start = Collections.min(syncAdvDays);
		LocalDate end = Collections.max(syncAdvDays);

		Map<LocalDate, DailyCache> dailyCaches = dailyCacheService.loadByDateSpan(hotelCode, start, end);
		if (MapUtils.isEmpty(dailyCaches))
			return;

		handleDailyChangeByAdvDay(hotelCode, dailyCaches, syncAdvDays);

		if (availabilityConvertEnable)
			handleAvailabilityChangesByAdvDay(hotelCode, dailyCaches, syncAdvDays);
	}

	protected void handleAvailabilityChangesByAdvDay(String hotelCode, Map<LocalDate, DailyCache> dailyCaches, Set<LocalDate> syncAdvDays) {
		// getCategoryDays uses every date returned for the span, not only syncAdvDays, so in the
		// example above dates 5 to 8 are synced as well.
		List<AvailabilityChangeLog> availabilityChangeLogs = syncDailyCache2AvailabilityCacheService.sync(hotelCode, getCategoryDays(dailyCaches), specifiedUpdateType);
		if (logger.isDebugEnabled()) {
			if (CollectionUtils.isEmpty(availabilityChangeLogs))
				logger.debug("No availabilityChange of advance job for hotelCode[" + hotelCode + "], syncAdvDays=" + syncAdvDays);
			else {
				List<Long> ids = Lists.newArrayList();
				for (AvailabilityChangeLog availabilityChangeLog : availabilityChangeLogs) {
					ids.add(availabilityChangeLog.getId());
				}
				logger.debug("Build availabilityChanges with ids " + ids + " of advance job for hotelCode[" + hotelCode + "], syncAdvDays=" + syncAdvDays);
			}
		}
		handleAvailabilityChanges(availabilityChangeLogs);
	}

	protected void handleDailyChangeByAdvDay(String hotelCode, Map<LocalDate, DailyCache> dailyCaches, Set<LocalDate> syncAdvDays) {
		Map<DailyRoomCategory, DailyChange> dailyChanges = buildDailyChanges(dailyCaches, syncAdvDays);

		if (MapUtils.isEmpty(dailyChanges)) { 
			return;
		}

		for (Map.Entry<DailyRoomCategory, DailyChange> entry : dailyChanges.entrySet()) {
			DailyRoomCategory dailyRoomCategory = entry.getKey();
			// An inventory log entry is written for each room category and date before the changes
			// are saved.
			AvailLogs.log(hotelCode, dailyRoomCategory.getRoomTypeCode(), dailyRoomCategory.getRatePlanCode(), dailyRoomCategory.getCheckIn(),
					null, null, null, "InventoryChange", "Inventory changed by Advance Day"); // 记录到库存日志
			
		}

		List<DailyChangeLog> dailyChangeLogs = dailyChangeLogService.save(hotelCode, dailyChanges, true);

		if (logger.isDebugEnabled()) {
			if (CollectionUtils.isEmpty(dailyChangeLogs))
				logger.debug("No dailyChange of advance job for hotelCode[" + hotelCode + "], syncAdvDays=" + syncAdvDays);
			else {
				List<Long> ids = Lists.newArrayList();
				for (DailyChangeLog dailyChangeLog : dailyChangeLogs) {
					ids.add(dailyChangeLog.getId());
				}
				logger.debug("Build dailyChanges with ids " + ids + " of advance job for hotelCode[" + hotelCode + "], syncAdvDays=" + syncAdvDays);
			}
		}

		// Subclass hook; the base implementation does nothing with the saved logs.
		handleDailyChanges(dailyChangeLogs);
	}

	/**
	 * Keys by room category plus date. Each category present on an advance date gets
	 * DailyChange.Inventory, and dates missing from the caches or with no values are skipped.
	 */
	private Map<DailyRoomCategory, DailyChange> buildDailyChanges(Map<LocalDate, DailyCache> dailyCaches, Set<LocalDate> syncAdvDays) {
		Map<DailyRoomCategory, DailyChange> dailyChanges = Maps.newHashMap();

		for (LocalDate date : syncAdvDays) {
			DailyCache dailyCache = dailyCaches.get(date);
			if (dailyCache == null || MapUtils.isEmpty(dailyCache.getValues()))
				continue;
			Map<RoomCategory, DailyCacheValue> values = dailyCache.getValues();
			Set<RoomCategory> keySet = values.keySet();
			for (RoomCategory roomCategory : keySet) {
				dailyChanges.put(new DailyRoomCategory(roomCategory, date), DailyChange.Inventory);
			}
		}

		return dailyChanges;
	}

	/**
	 * Empty by default; overriding classes receive the daily change logs saved in this run.
	 */
	protected void handleDailyChanges(List<DailyChangeLog> dailyChangeLogs) {
	}

	/**
	 * Empty by default; SyncAdvanceRateCache2UpdateJob overrides it to create channel update
	 * tasks.
	 */
	protected void handleAvailabilityChanges(List<AvailabilityChangeLog> availabilityChangeLogs) {
	}

	/**
	 * Inverts date to categories into category to dates, so each room category carries all the
	 * loaded dates on which it appears.
	 */
	protected SetMultimap<RoomCategory, LocalDate> getCategoryDays(Map<LocalDate, DailyCache> dailyCaches) {
		SetMultimap<RoomCategory, LocalDate> categoryDays = HashMultimap.create();
		for (Map.Entry<LocalDate, DailyCache> entry : dailyCaches.entrySet()) {
			LocalDate date = entry.getKey();
			DailyCache value = entry.getValue();
			Set<RoomCategory> keySet = value.getValues().keySet();
			for (RoomCategory roomCategory : keySet) {
				categoryDays.put(roomCategory, date);
			}
		}
		return categoryDays;
	}

	/**
	 * Each non-null offset d adds d-1, d and d+1, but d-1 only when it is above zero. For example,
	 * {7} gives 6,7,8, and {1} gives 1,2. The set merges overlaps, and each offset is added to
	 * today's hotel-local date.
	 */
	protected Set<LocalDate> getSyncAdvDays(Hotel hotel, HotelSetting hotelSetting) {
		Set<Integer> advDays = Sets.newHashSet();
		for (Integer day : hotel.getAdvDays()) {
			if (day != null) {
				advDays.add(day);
				advDays.add(day + 1);
				// Keeps offset 0, today, out of the set.
				if (day - 1 > 0) {
					advDays.add(day - 1);
				}
			}
		}

		// 取到酒店的本地日期
		LocalDate hotelLocalDate = hotelSetting.getHotelLocalDate(new DateTime());
		// Dates are taken in the hotel's local calendar, so a hotel in another time zone can
		// target different dates from the server's.
		Set<LocalDate> dates = Sets.newHashSet();
		for (Integer day : advDays) {
			dates.add(hotelLocalDate.plusDays(day));
		}

		return dates;
	}

	/**
	 * Null means never synced, so a sync is due. Otherwise a sync is due only when the last sync's
	 * hotel-local date is before today's. For example, last synced at 23:50 local yesterday gives
	 * true, and 00:10 today gives false.
	 */
	public boolean needSyncAdvRate(DateTime lastSyncAdvDateTime, HotelSetting hotelSetting) {
		if (lastSyncAdvDateTime == null)
			return true;
		
		LocalDate now = hotelSetting.getHotelLocalDate(new DateTime());

		LocalDate hotelLastSyncDate = hotelSetting.getHotelLocalDate(lastSyncAdvDateTime);

		// Comparing dates rather than times limits each hotel to one successful run per local day,
		// however often the task ticks.
		return hotelLastSyncDate.isBefore(now);
	}

	public void setSpecifiedUpdateType(String specifiedUpdateType) {
		this.specifiedUpdateType = specifiedUpdateType;
	}

	public void setSchedulePeriod(int schedulePeriod) {
		this.schedulePeriod = schedulePeriod;
	}

	public void setSyncDailyCache2AvailabilityCacheService(SyncDailyCache2AvailabilityCacheService syncDailyCache2AvailabilityCacheService) {
		this.syncDailyCache2AvailabilityCacheService = syncDailyCache2AvailabilityCacheService;
	}

	public void setDailyCacheService(DailyCacheService dailyCacheService) {
		this.dailyCacheService = dailyCacheService;
	}

	public void setHotelService(HotelService hotelService) {
		this.hotelService = hotelService;
	}

	public void setHotelSettingService(HotelSettingService hotelSettingService) {
		this.hotelSettingService = hotelSettingService;
	}

	public void setDailyChangeLogService(DailyChangeLogService dailyChangeLogService) {
		this.dailyChangeLogService = dailyChangeLogService;
	}

	/**
	 * Must be set before the scheduled task runs to affect that run; it is read on every doRun
	 * call.
	 */
	public void setAvailabilityConvertEnable(boolean availabilityConvertEnable) {
		this.availabilityConvertEnable = availabilityConvertEnable;
	}
}
