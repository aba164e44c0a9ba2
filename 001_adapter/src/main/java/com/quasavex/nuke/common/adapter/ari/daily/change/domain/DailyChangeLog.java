/*
 * Persists one hotel's daily room changes as a log row, compressing per-day entries into runs
 * keyed by room type, rate plan and a date range. The constructor turns a map of (check-in day,
 * room type, rate plan) to change into one DailyChangePattern per room type and rate plan.
 * getDailyChanges expands those runs back into per-day entries by their offset from each run's
 * start. The change time is kept as a string and converted to and from milliseconds through
 * LongTimeStamp.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change.domain;

import com.quasavex.dswitch.ari.model.DateSpan;
import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChangePattern;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailySpanKey;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

@Entity
@Table(name = "daily_change")
public class DailyChangeLog {
    @Id
    @GeneratedValue
    private Long id;

    /**
     * Must be set, for example with setChangeDateTimeWithMachineDateTime, before the entity is
     * saved; the constructor does not set it and the column is non-nullable.
     */
    @Column(name="change_datetime", nullable=false)
    private String changeDateTime;

    @Column(name="hotel_code", nullable=false, length = 128)
    private String hotelCode;

    /**
     * The whole map is stored in one column by a custom Hibernate user type configured with the
     * key and value classes; it starts empty, so entities built without details, such as the DAO's
     * raw-SQL results, hold no changes.
     */
    @Column(name="changes")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
            @Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.daily.change.DailySpanKey"),
            @Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.daily.change.DailyChangePattern")
    })
    private Map<DailySpanKey, DailyChangePattern> changes = Maps.newHashMap();

    public DailyChangeLog() {
    }

    public DailyChangeLog(String hotelCode, Map<DailyRoomCategory, DailyChange> dailyChanges, boolean stripNoneChanged) {
        // The first pass collects the check-in days of each room type and rate plan pair; the key
        // carries null dates so all days of one pair land in the same set.
        SetMultimap<DailySpanKey, LocalDate> groupMap = HashMultimap.create();
        for (Map.Entry<DailyRoomCategory, DailyChange> entry : dailyChanges.entrySet()) {
            DailyRoomCategory dailyRoomCategory = entry.getKey();
            DailyChange dailyKey = entry.getValue();
            // With stripNoneChanged, unchanged days do not widen a run; days inside a run still
            // get None from the lookup below.
            if (stripNoneChanged && DailyChange.None.equals(dailyKey)) {
                continue;
            }

            DailySpanKey groupKey = new DailySpanKey(null, null,
                    dailyRoomCategory.getRoomTypeCode(), dailyRoomCategory.getRatePlanCode());
            groupMap.put(groupKey, dailyRoomCategory.getCheckIn());
        }

        for (DailySpanKey groupKey : groupMap.keySet()) {
            Set<LocalDate> days = groupMap.get(groupKey);
            // The run goes from the earliest to the latest collected day, and days in between with
            // no entry are filled with None, so changes on day D and D+2 give a three-entry
            // pattern with None in the middle.
            LocalDate start = Collections.min(days);
            LocalDate end = Collections.max(days);

            List<DailyChange> changeList = Lists.newArrayList();
            for (LocalDate date : new DateSpan(start, end)) {
                DailyRoomCategory key = new DailyRoomCategory(date, groupKey.getRoomTypeCode(), groupKey.getRatePlanCode());
                DailyChange dailyChange = dailyChanges.get(key);
                changeList.add(dailyChange == null ? DailyChange.None : dailyChange);
            }

            DailySpanKey dailySpanKey = new DailySpanKey(start, end, groupKey.getRoomTypeCode(), groupKey.getRatePlanCode());
            changes.put(dailySpanKey, new DailyChangePattern(changeList));
        }

        this.hotelCode = hotelCode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public Map<DailySpanKey, DailyChangePattern> getChanges() {
        return changes;
    }

    public void setChanges(Map<DailySpanKey, DailyChangePattern> changes) {
        this.changes = changes;
    }

    public DateTime getChangeDateTimeAsMachineDateTime(){
        Long dateTime = LongTimeStamp.parse(changeDateTime);
        return new DateTime(dateTime);
    }

    public void setChangeDateTimeWithMachineDateTime(DateTime sinceDateTime){
        this.changeDateTime = LongTimeStamp.format(sinceDateTime.getMillis());
    }

    public String getChangeDateTime() {
        return changeDateTime;
    }

    public void setChangeDateTime(String changeDateTime) {
        this.changeDateTime = changeDateTime;
    }

    /**
     * Entry i of each pattern maps to checkInStart plus i days, so the list length, not
     * checkInEnd, sets how many days come back; result order follows the iteration order of
     * changes.
     */
    public Map<DailyRoomCategory, DailyChange> getDailyChanges() {
        Map<DailyRoomCategory, DailyChange> dailyChanges = Maps.newLinkedHashMap();
        for (Map.Entry<DailySpanKey, DailyChangePattern> entry : changes.entrySet()) {
            DailySpanKey dailySpanKey = entry.getKey();
            List<DailyChange> changeList = entry.getValue().getDailyChanges();
            LocalDate checkInStart = dailySpanKey.getCheckInStart();
            for (int i = 0; i < changeList.size(); i++) {
                DailyRoomCategory key = new DailyRoomCategory(checkInStart.plusDays(i),
                        dailySpanKey.getRoomTypeCode(), dailySpanKey.getRatePlanCode());
                dailyChanges.put(key, changeList.get(i));
            }
        }
        return dailyChanges;
    }
}
