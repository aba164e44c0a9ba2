/*
 * Persistent hotel record that keeps its advance-day integers as one comma-separated string and
 * its fees as one compact string per key in feeCacheValues. Writing fees goes setFees →
 * mergeToString → merge → fillAbsentDate: gaps between known days get a null fee, only days whose
 * fee set changes are kept, and each kept day is encoded as "day$fee|fee;". Reading goes the other
 * way: getDailyFees parses each string back into a multimap, then toDailyFees copies fees forward
 * so every day from the first up to at least DEFAULT_FEE_DAYS later has an entry. The write path
 * adds null entries to the caller's multimaps in place.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.domain;

import com.quasavex.dswitch.ari.model.DateSpan;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;
import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

@Entity
@Table(name = "hotel")
public class Hotel extends DomainObject {
    private static final long serialVersionUID = 3213531173022229505L;

    /**
     * Required column; the one-argument constructor sets only this field.
     */
    @Column(name = "hotel_code", nullable = false)
    private String hotelCode;

    @Column(name = "currency_code")
    private String currencyCode;

    /**
     * Comma-separated integers such as "1,7,30", read and written as a list through getAdvDays and
     * setAdvDays, or raw through the value accessors.
     */
    @Column(name = "adv_days")
    private String advDaysValue;

    @Column(name = "last_sync_adv_datetime")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
    private DateTime lastSyncAdvDateTime;

    /**
     * One encoded string per key, in the format described above mergeToString; starts as an empty
     * map so setFees can clear it on a new entity.
     */
    @Column(name = "fee_caches")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = { @Parameter(name = "keyType", value = "java.lang.String"),
            @Parameter(name = "valueType", value = "java.lang.String") })
    private Map<String, String> feeCacheValues = Maps.newHashMap();

    /**
     * Minimum number of days past the earliest stored day that toDailyFees fills in.
     */
    public static final int DEFAULT_FEE_DAYS = 730;

    public Hotel() {

    }

    public Hotel(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Null or "" gives an empty list; a token that is not a plain integer, such as " 7" or the
     * empty token in "1,,2", makes Integer.valueOf throw NumberFormatException.
     */
    public List<Integer> getAdvDays() {
        List<Integer> days = Lists.newArrayList();
        if (StringUtils.isNotEmpty(advDaysValue)) {
            String[] split = advDaysValue.split(",");
            for (String string : split) {
                days.add(Integer.valueOf(string));
            }
        }
        return days;
    }

    public void setAdvDays(List<Integer> advDays) {
        // [1, 7, 30] becomes "1,7,30"; an empty list becomes "", which getAdvDays reads back as an
        // empty list; a null element makes Guava's Joiner throw.
        advDaysValue = Joiner.on(",").join(advDays).toString();
    }

    public String getAdvDaysValue() {
        return this.advDaysValue;
    }

    public void setAdvDaysValue(String advDaysValue) {
        this.advDaysValue = advDaysValue;
    }

    public DateTime getLastSyncAdvDateTime() {
        return lastSyncAdvDateTime;
    }

    public void setLastSyncAdvDateTime(DateTime lastSyncAdvDateTime) {
        this.lastSyncAdvDateTime = lastSyncAdvDateTime;
    }

    /**
     * Returns the field itself, so changes by the caller go straight into the persisted map.
     */
    public Map<String, String> getFeeCacheValues() {
        return feeCacheValues;
    }

    public void setFeeCacheValues(Map<String, String> feeCacheValues) {
        this.feeCacheValues = feeCacheValues;
    }

    /**
     * Clearing first drops keys not present in fees; each multimap must have at least one entry,
     * because merge reads its first day, and gains null entries for its gap days.
     */
    public void setFees(Map<String, SetMultimap<LocalDate, Fee>> fees) {
        feeCacheValues.clear();
        for (Entry<String, SetMultimap<LocalDate, Fee>> entry : fees.entrySet()) {
            SetMultimap<LocalDate, Fee> dailyFees = entry.getValue();
            String value = mergeToString(dailyFees);
            feeCacheValues.put(entry.getKey(), value);
        }
    }

    /**
     * The stored strings hold only the days where fees change, so after parsing, each multimap is
     * expanded again by toDailyFees.
     */
    public Map<String, SetMultimap<LocalDate, Fee>> getDailyFees() {
        if (MapUtils.isEmpty(feeCacheValues)) {
            return Maps.newHashMap();
        }
        Map<String, SetMultimap<LocalDate, Fee>> dailyFees = new HashMap<String, SetMultimap<LocalDate, Fee>>();
        for (Entry<String, String> entry : feeCacheValues.entrySet()) {
            String ratePlanCode = entry.getKey();
            SetMultimap<LocalDate, Fee> multimap = dailyFees.get(ratePlanCode);
            if (multimap == null) {
                multimap = HashMultimap.create();
                dailyFees.put(ratePlanCode, multimap);
            }
            String merageString = entry.getValue();
            String[] dailyParts = merageString.split(";");
            for (String dailyPart : dailyParts) {
                // "$" and "|" are regex metacharacters for String.split, hence the escapes; a part
                // without "$" makes parts[1] throw.
                String[] parts = dailyPart.split("\\$");
                String dateStr = parts[0];
                LocalDate date = new LocalDate(dateStr);
                String feesStr = parts[1];

                // "NULL" is the marker written for a gap day from fillAbsentDate, restored here as
                // a single null element, which HashMultimap accepts.
                if ("NULL".equals(feesStr)) {
                    multimap.put(date, null);
                } else {
                    String[] feePart = feesStr.split("\\|");
                    for (String feeStr : feePart) {
                        multimap.put(date, new Fee(feeStr));
                    }
                }

            }
        }

        for (Entry<String, SetMultimap<LocalDate, Fee>> entry : dailyFees.entrySet()) {
            toDailyFees(entry.getValue());
        }

        return dailyFees;

    }

    /**
     * Works in place: days are sorted, the range runs from the earliest day to the later of the
     * last day and start plus DEFAULT_FEE_DAYS, and absent days are filled from the day before.
     */
    public void toDailyFees(SetMultimap<LocalDate, Fee> fees) {
        if (fees == null || fees.isEmpty()) {
            return;
        }

        final List<LocalDate> allDays = Lists.newArrayList(fees.keySet());
        Collections.sort(allDays);
        LocalDate start = allDays.get(0);
        LocalDate end = allDays.get(allDays.size() - 1);
        // Example: day D holds {A} and day D+3 holds {B}; end becomes D+730, so D+1 and D+2
        // receive {A}, and D+4 onward receive {B}.
        LocalDate oneYearEnd = start.plusDays(DEFAULT_FEE_DAYS);
        if (oneYearEnd.isAfter(end)) {
            end = oneYearEnd;
        }

        // Each missing day inherits the fees of the previous day
        DateSpan span = new DateSpan(start, end);
        for (LocalDate date : span) {
            if (!fees.containsKey(date)) {
                // Because the previous day was filled on the step before, a run of absent days
                // repeats the last present day's set, null elements included.
                fees.putAll(date, fees.get(date.minusDays(1)));
            }
        }
    }

    // Serialized as "date$fee|fee;date$NULL;..." with only the days where the fees change
    public String mergeToString(SetMultimap<LocalDate, Fee> dailyFees) {

        // Days appear in HashMultimap key order, not by date; the reader parses each part on its
        // own and toDailyFees sorts, so order does not matter.
        SetMultimap<LocalDate, Fee> mergedDailyFees = merge(dailyFees);
        StringBuilder sb = new StringBuilder();
        for (LocalDate day : mergedDailyFees.keySet()) {
            sb.append(day).append("$");
            Set<Fee> fees = mergedDailyFees.get(day);
            List<String> feeStrings = Lists.newArrayList();
            for (Fee fee : fees) {
                if (fee == null) {
                    feeStrings.add("NULL");
                } else {
                    feeStrings.add(fee.toString());
                }
            }
            // Sorting makes equal fee sets produce the same text whatever their hash order.
            Collections.sort(feeStrings);
            sb.append(Joiner.on("|").join(feeStrings));
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Keeps the earliest day, then only the days whose fee set differs from the last kept set; an
     * empty input throws at allDays.get(0).
     */
    public SetMultimap<LocalDate, Fee> merge(SetMultimap<LocalDate, Fee> dailyFees) {
        fillAbsentDate(dailyFees);
        List<LocalDate> allDays = Lists.newArrayList(dailyFees.keySet());
        Collections.sort(allDays);
        SetMultimap<LocalDate, Fee> mergedDailyFees = HashMultimap.create();
        LocalDate start = allDays.get(0);
        Set<Fee> compared = dailyFees.get(start);
        mergedDailyFees.putAll(start, dailyFees.get(start));
        for (int i = 1; i < allDays.size(); i++) {
            LocalDate date = allDays.get(i);
            Set<Fee> fees = dailyFees.get(date);
            // Example: D {A}, D+1 {A}, D+2 {B} keeps D and D+2, encoded as "D$A;D+2$B;".
            if (!compared.equals(fees)) {
                compared = dailyFees.get(date);
                mergedDailyFees.putAll(date, dailyFees.get(date));
            }
        }
        return mergedDailyFees;
    }

    public void fillAbsentDate(SetMultimap<LocalDate, Fee> dailyFees) {
        // size() counts day-fee pairs, not days, so one day with two fees still passes and gives a
        // one-day span.
        if (dailyFees.size() < 2) {
            return;
        }
        List<LocalDate> allDays = Lists.newArrayList(dailyFees.keySet());
        Collections.sort(allDays);

        final LocalDate start = allDays.get(0);
        final LocalDate end = allDays.get(allDays.size() - 1);
        DateSpan span = new DateSpan(start, end);
        for (LocalDate date : span) {
            if (!dailyFees.containsKey(date)) {
                // The null marks the gap as a day of its own, so merge sees a change there instead
                // of letting the previous day's fees carry over.
                dailyFees.put(date, null);
            }
        }
    }

}
