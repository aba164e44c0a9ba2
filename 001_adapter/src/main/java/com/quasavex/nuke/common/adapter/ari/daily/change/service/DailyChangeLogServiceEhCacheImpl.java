/*
 * Serves aggregated daily changes from a Spring cache instead of reading every log's details from
 * the database. findChanges fetches only log summaries through the DAO and then reads each log's
 * per-day changes from the cache. On a cache miss it loads the log through a delegate service and
 * caches a Properties text of its run patterns. Logs outside a hotel's window are warmed in the
 * background on a 10-thread pool. save, clearExpired and getById pass through to the delegate, and
 * save can also fill the cache right away.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change.service;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChangePattern;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailySpanKey;
import com.quasavex.nuke.common.adapter.ari.daily.change.dao.DailyChangeLogDao;
import com.quasavex.nuke.common.adapter.ari.daily.change.domain.DailyChangeLog;
import com.quasavex.nuke.common.module.concurrent.SingleThreadFactory;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.support.SimpleValueWrapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * 将每日房态更新变化明细改为从缓存读取的Service
 */
public class DailyChangeLogServiceEhCacheImpl implements DailyChangeLogService {
    /**
     * Pool for background cache warming; tasks queue when all 10 threads are busy, and failures
     * inside them are swallowed.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10,
            new SingleThreadFactory("LoadDailyChangesToEhCache"));
    private DailyChangeLogDao dailyChangeLogDao;
    /**
     * Delegate that does the database work; it must be a different instance, since getById and
     * save here call it and would otherwise call themselves without end.
     */
    private DailyChangeLogService dailyChangeLogService;
    private CacheManager cacheManager;
    private String cacheName;
    /**
     * When true, save fills the cache for every saved log before returning.
     */
    private boolean cacheAfterSave = false;

    @Override
    @Transactional(readOnly = true)
    @PerfDuration(action = "findChanges", target = "ehcache")
    public Map<String, Map<DailyRoomCategory, DailyChange>> findChanges(final Map<String, Long> sinceByHotel){
        if (sinceByHotel.isEmpty()) {
            return Maps.newHashMap();
        }
        //找到所有变更日志概要，之后到缓存中找到所有变更明细，最后聚合
        List<DailyChangeLog> dailyChangeLogs = PerfTracer.get()
                .duration("load", "dailyChange", new Callable<List<DailyChangeLog>>() {
                    @Override
                    public List<DailyChangeLog> call() throws Exception {
                        // One query covers all hotels by using the earliest since value; every
                        // value must be non-null, and rows are filtered per hotel below.
                        return dailyChangeLogDao.findChangesIgnoreDetails(Collections.min(sinceByHotel.values()));
                    }
                });
        Map<String, Map<String, DailyChange>> changes = Maps.newHashMap();//hotelCode —— 每日变化信息
        // Every requested hotel starts with an empty map, so the lookup of hotelDailyChanges below
        // never yields null.
        for (String hotelCode : sinceByHotel.keySet()) {
            changes.put(hotelCode, Maps.<String, DailyChange>newHashMap());
        }

        //找到所有变更记录，并聚合在一起
        for (DailyChangeLog dailyChangeLog : dailyChangeLogs) {
            String hotelCode = dailyChangeLog.getHotelCode();
            Long hotelSince = sinceByHotel.get(hotelCode);
            // Rows for hotels not asked for, or older than that hotel's own since, are skipped but
            // queued for warming; a row at exactly the since time is kept, matching the DAO's >=.
            if(hotelSince == null || dailyChangeLog.getChangeDateTimeAsMachineDateTime().isBefore(new DateTime(hotelSince))){
                loadChangesToEhCache(dailyChangeLog.getId());
                continue;
            }
            Map<String, DailyChange> dailyChanges = getDailyChangesFromCache(dailyChangeLog.getId());
            Map<String, DailyChange> hotelDailyChanges = changes.get(hotelCode);
            for (Map.Entry<String, DailyChange> dailyChangeEntry : dailyChanges.entrySet()) {
                DailyChange dailyChange = dailyChangeEntry.getValue();
                if (DailyChange.None.equals(dailyChange)) {
                    continue;
                }
                String dailyKey = dailyChangeEntry.getKey();
                DailyChange hotelDailyChange = hotelDailyChanges.get(dailyKey);
                if (hotelDailyChange == null) {
                    hotelDailyChange = dailyChange;
                } else {
                    // The same day key can appear in several logs; their changes are combined with
                    // plus.
                    hotelDailyChange = hotelDailyChange.plus(dailyChange);
                }
                hotelDailyChanges.put(dailyKey, hotelDailyChange);
            }
        }

        Map<String, Map<DailyRoomCategory, DailyChange>> dailyChanges = Maps.newHashMap();
        for (Map.Entry<String, Map<String, DailyChange>> entry : changes.entrySet()) {
            Map<String, DailyChange> hotelChanges = entry.getValue();
            // Hotels with no changes are left out, so the result may hold fewer hotels than
            // requested.
            if (hotelChanges == null || hotelChanges.isEmpty()) {
                continue;
            }
            Map<DailyRoomCategory, DailyChange> hotelDailyChanges = Maps.newHashMap();
            for (Map.Entry<String, DailyChange> hotelChangeEntry : hotelChanges.entrySet()) {
                // Keys are the span key's text plus |offset: part 0 is read as rate plan, part 1
                // as room type, part 2 as the run's start date and part 4 as the day offset. Part
                // 3 is not read, and keys with any other part count are dropped; for example,
                // parts RP, RT, S, x, 2 give day S+2.
                String[] values = hotelChangeEntry.getKey().split("\\|");
                if (values.length != 5) {
                    continue;
                }
                String ratePlanCode = values[0];
                String roomTypeCode = values[1];
                LocalDate day = new LocalDate(values[2]).plusDays(Integer.parseInt(values[4]));
                DailyRoomCategory dailyKey = new DailyRoomCategory(day, roomTypeCode, ratePlanCode);
                // Different runs can land on the same day, so values are merged with plus again.
                DailyChange dailyChange = hotelDailyChanges.get(dailyKey);
                if (dailyChange == null) {
                    hotelDailyChanges.put(dailyKey, hotelChangeEntry.getValue());
                } else {
                    hotelDailyChanges.put(dailyKey, dailyChange.plus(hotelChangeEntry.getValue()));
                }
            }
            dailyChanges.put(entry.getKey(), hotelDailyChanges);
        }
        return dailyChanges;
    }

    private void loadChangesToEhCache(Long id) {
        final Long changedLogId = id;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips loading if another thread already cached this id; an error only leaves
                    // the id uncached until a later read loads it.
                    if(cacheManager.getCache(cacheName).get(changedLogId) == null){
                        getDailyChangesFromCache(changedLogId);
                    }
                }catch (Throwable e){
                    //ignore
                }
            }
        });
    }

    @Override
    public List<DailyChangeLog> save(String hotelCode, Map<DailyRoomCategory, DailyChange> dailyChanges, boolean stripNoneChanged) {
        List<DailyChangeLog> logs = dailyChangeLogService.save(hotelCode, dailyChanges, stripNoneChanged);
        if(cacheAfterSave){
            for (DailyChangeLog log : logs){
                // The cache is keyed by id, so the delegate must have assigned one; a null id
                // fails here with NullPointerException.
                Preconditions.checkNotNull(log.getId(), "id is null after save DailyChangeLog");
                getDailyChangesFromCache(log.getId());
            }
        }
        return logs;
    }

    private Map<String, DailyChange> getDailyChangesFromCache(Long id) {
        Map<String, DailyChange> dailyChanges = Maps.newHashMap();
        Cache cache = cacheManager.getCache(cacheName);
        // The cached value is the text written by Properties.store, keyed by log id, and it is
        // parsed again on every read.
        Cache.ValueWrapper valueWrapper = cache.get(id);
        if(valueWrapper == null){
            Properties props = new Properties();
            Map<DailySpanKey, DailyChangePattern> changePatterns = dailyChangeLogService.getById(id).getChanges();
            for (Map.Entry<DailySpanKey, DailyChangePattern> entry : changePatterns.entrySet()){
                // Each run becomes one property, with the span key's toString as the name and the
                // pattern's toString as the value.
                props.setProperty(entry.getKey().toString(), entry.getValue().toString());
            }
            try {
                Writer writer = new StringWriter();
                props.store(writer, null);
                valueWrapper = new SimpleValueWrapper(writer.toString());
                cache.put(id, valueWrapper.get());
            } catch (Exception e) {
                //ignore
            }
        }

        // Still null only when serializing failed, since an exception there leaves nothing cached.
        if(valueWrapper == null){
            throw new IllegalStateException("load changes [" + id + "] failed");
        }else{
            try {
                Properties props = new Properties();
                props.load(new StringReader((String) valueWrapper.get()));
                for (String propName : props.stringPropertyNames()){
                    String changeMask = props.getProperty(propName);
                    int length = changeMask.length();
                    // Each character of the value is one day's tag at offset i from the run start;
                    // None days are dropped, so a three-tag value whose middle tag is None yields
                    // only the keys name|0 and name|2.
                    for (int i = 0; i < length; i++) {
                        DailyChange dailyChange = DailyChange.valueOfTag(changeMask.charAt(i));
                        if(DailyChange.None.equals(dailyChange)){
                            continue;
                        }
                        dailyChanges.put(propName+"|"+i, dailyChange);
                    }
                }
            } catch (IOException e) {
                //ignore
            }
        }

        return dailyChanges;
    }

    @Override
    public void clearExpired(DateTime deadline, int clearSizeEachTime) {
        dailyChangeLogService.clearExpired(deadline, clearSizeEachTime);
    }

    @Override
    public DailyChangeLog getById(Long id) {
        return dailyChangeLogService.getById(id);
    }

    public void setDailyChangeLogService(DailyChangeLogService dailyChangeLogService) {
        this.dailyChangeLogService = dailyChangeLogService;
    }

    public void setDailyChangeLogDao(DailyChangeLogDao dailyChangeLogDao) {
        this.dailyChangeLogDao = dailyChangeLogDao;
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
