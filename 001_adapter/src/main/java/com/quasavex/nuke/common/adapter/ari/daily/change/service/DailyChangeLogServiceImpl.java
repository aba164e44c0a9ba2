/*
 * Stores per-day room-category changes as change logs, returns them merged per hotel, and deletes
 * expired logs. save first passes the input through a DailyChangeLog. It then splits the changes
 * into buckets of check-in dates maxDaysOfChanges days wide and stamps every bucket with one
 * shared time. Each bucket is stored through the DAO, and a NotifyChangeEvent covering its
 * check-in span is published. findChanges loads every log since the earliest requested time in one
 * query, then filters per hotel and combines repeated categories with DailyChange.plus. The DAO
 * and the application context are set through setters and are used by every call.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change.service;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailySpanKey;
import com.quasavex.nuke.common.adapter.ari.daily.change.dao.DailyChangeLogDao;
import com.quasavex.nuke.common.adapter.ari.daily.change.domain.DailyChangeLog;
import com.quasavex.nuke.common.adapter.ari.notify.NotifyChangeEvent;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("dailyChangeService")
public class DailyChangeLogServiceImpl implements DailyChangeLogService, ApplicationContextAware {

    private DailyChangeLogDao dailyChangeDao;
    private ApplicationContext applicationContext;
    /**
     * Width in days of each bucket built by save, default 60 and settable through the
     * DailyChangeLog.maxDays config key. It is the divisor of the bucket index, so it must be
     * positive.
     */
    private int maxDaysOfChanges = 60;

    @Config("DailyChangeLog.maxDays")
    public void setMaxDaysOfChanges(int maxDaysOfChanges) {
        this.maxDaysOfChanges = maxDaysOfChanges;
    }

    public void setDailyChangeDao(DailyChangeLogDao dailyChangeDao) {
        this.dailyChangeDao = dailyChangeDao;
    }

    @Override
    @SuppressWarnings("unchecked")
    @Transactional
    @TraceWatch
    @PerfDuration(action = "persist", target = "Mysql")
    public List<DailyChangeLog> save(String hotelCode, Map<DailyRoomCategory, DailyChange> dailyChanges, boolean stripNoneChanged) {
        // The map is rebuilt through DailyChangeLog, with stripNoneChanged, so the bucketing below
        // works on the same entries a stored log would keep.
        dailyChanges = new DailyChangeLog(hotelCode, dailyChanges, stripNoneChanged).getDailyChanges();
        // Taken once, so every log written by this call carries the same change time.
        DateTime sinceDateTime = new DateTime();
        LocalDate minCheckIn = null;
        // Finds the earliest check-in. It stays null only when the map has no entries.
        for (DailyRoomCategory k : dailyChanges.keySet()) {
            LocalDate checkIn = k.getCheckIn();
            if (minCheckIn != null && !checkIn.isBefore(minCheckIn)) {
                continue;
            }
            minCheckIn = checkIn;
        }
        // An empty input saves nothing, publishes nothing and returns an empty list.
        if (minCheckIn == null) {
            return Lists.newArrayList();
        }

        // group the changes into buckets of at most maxDaysOfChanges days, counted from the earliest check-in
        Map<Integer, Map<DailyRoomCategory, DailyChange>> split = Maps.newHashMap();
        for (Entry<DailyRoomCategory, DailyChange> changeEntry : dailyChanges.entrySet()) {
            DailyRoomCategory k = changeEntry.getKey();
            // The earliest check-in is the minimum, so the day count is never negative. With 60
            // days, a check-in 63 days after the earliest gives 63 / 60 = 1, so the second bucket.
            // Offsets 0 to 59 land in bucket 0.
            int splitId = Math.abs(Days.daysBetween(minCheckIn, k.getCheckIn()).getDays()) / maxDaysOfChanges;
            Map<DailyRoomCategory, DailyChange> changes = split.get(splitId);
            if (changes == null) {
                changes = Maps.newHashMap();
                split.put(splitId, changes);
            }
            changes.put(k, changeEntry.getValue());
        }
        List<DailyChangeLog> logs = Lists.newArrayList();

        for (Map<DailyRoomCategory, DailyChange> changes : split.values()) {
            // Each bucket is wrapped again and skipped if DailyChangeLog leaves it empty.
            DailyChangeLog dailyChangeLog = new DailyChangeLog(hotelCode, changes, stripNoneChanged);
            if (dailyChangeLog.getDailyChanges().isEmpty()) {
                continue;
            }
            dailyChangeLog.setChangeDateTimeWithMachineDateTime(sinceDateTime);
            logs.add(dailyChangeLog);
        }

        // Buckets come out in HashMap order, not date order. Each log is saved and then notified
        // within the one transaction.
        for (DailyChangeLog log : logs) {
            dailyChangeDao.save(log);
            notify(log);
        }
        return logs;
    }


    /**
     * Publishes one event spanning the smallest to the largest check-in start or end over all span
     * keys of the log, with DailyChange.All as the kind. A null log or one with no changes
     * publishes nothing.
     */
    private void notify(DailyChangeLog log) {
        if (log == null || MapUtils.isEmpty(log.getChanges())) {
            return;
        }
        String hotelCode = log.getHotelCode();
        Set<DailySpanKey> keySet = log.getChanges().keySet();
        Set<LocalDate> changeDays = Sets.newHashSet();
        for (DailySpanKey dailySpanKey : keySet) {
            changeDays.add(dailySpanKey.getCheckInStart());
            changeDays.add(dailySpanKey.getCheckInEnd());
        }
        String start = Collections.min(changeDays).toString();
        String end = Collections.max(changeDays).toString();
        applicationContext.publishEvent(new NotifyChangeEvent(this, hotelCode, start, end, DailyChange.All.name()));
    }


    @Override
    @Transactional(readOnly = true)
    @TraceWatch
    @PerfDuration(action = "query", target = "Mysql")
    public Map<String, Map<DailyRoomCategory, DailyChange>> findChanges(Map<String, Long> sinceByHotel) {
        if (sinceByHotel.isEmpty()) {
            return Maps.newHashMap();
        }
        // A single query uses the smallest since value. The loop then skips logs of hotels not in
        // the map and logs older than that hotel's own time. Example: A since 1000 and B since
        // 5000 gives a query from 1000, and a B log at 3000 is skipped.
        List<DailyChangeLog> dailyChangeLogs = dailyChangeDao.findChanges(Collections.min(sinceByHotel.values()));
        Map<String, Map<DailyRoomCategory, DailyChange>> byHotel = Maps.newHashMap();
        for (DailyChangeLog log : dailyChangeLogs) {
            String hotelCode = log.getHotelCode();
            Long hotelSinceTimeStamp = sinceByHotel.get(hotelCode);
            if (hotelSinceTimeStamp == null || log.getChangeDateTimeAsMachineDateTime().getMillis() < hotelSinceTimeStamp) {
                continue;
            }
            Map<DailyRoomCategory, DailyChange> hotelChanges = byHotel.get(hotelCode);
            if (hotelChanges == null) {
                hotelChanges = Maps.newHashMap();
                byHotel.put(hotelCode, hotelChanges);
            }
            Map<DailyRoomCategory, DailyChange> changes = log.getDailyChanges();
            for (Entry<DailyRoomCategory, DailyChange> changeEntry : changes.entrySet()) {
                DailyRoomCategory key = changeEntry.getKey();
                DailyChange value = changeEntry.getValue();
                DailyChange hotelValue = hotelChanges.get(key);
                // The first change for a category is kept as is. Later ones from other logs are
                // folded in with plus.
                if (hotelValue == null) {
                    hotelValue = value;
                } else {
                    hotelValue = hotelValue.plus(value);
                }
                hotelChanges.put(key, hotelValue);
            }
        }
        return byHotel;
    }

    @Override
    @Transactional
    public void clearExpired(DateTime deadline, int clearSizeEachTime) {
        // Fetches at most clearSizeEachTime logs older than the deadline. Each is reloaded by id,
        // and that loaded instance is what gets deleted.
        List<DailyChangeLog> availabilityChangeLogs = dailyChangeDao.findExpiredChangesUseRawSQL(deadline.getMillis(), clearSizeEachTime);
        for (DailyChangeLog availabilityChangeLog : availabilityChangeLogs) {
            DailyChangeLog temp = dailyChangeDao.loadById(availabilityChangeLog.getId());
            dailyChangeDao.delete(temp);
        }
    }

    @Override
    @Transactional(readOnly = true)
    @PerfDuration(action = "query", target = "Mysql")
    public DailyChangeLog getById(Long id) {
        return dailyChangeDao.getById(id);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;

    }
}
