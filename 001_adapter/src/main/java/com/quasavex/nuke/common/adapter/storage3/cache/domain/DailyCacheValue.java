/*
 * Holds one day's cached data for a room category: room count, rates per occupancy count, extra
 * adult and child amounts, fees, and a Restrictions object with stay-length limits, advance-day
 * limits and three close flags. The string constructor and toString form a pipe-delimited text
 * form for this state; toString always writes ten fields, and the parser also accepts a nine-field
 * form that lacks the stay-arrival field. Rate maps must hold every key from 1 up to their largest
 * key, which checkOccupRates enforces after parsing and after each rate update. Fees live only in
 * memory, since the text form neither writes nor reads them.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.domain;

import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class DailyCacheValue {
    /**
     * Empty text marks an absent field in the text form, both when a null value is written and
     * when the parser decides whether to read a field.
     */
    private static final String NULL = "";
    public static final String CLOSE = "C";
    public static final String CLOSE_TO_ARRIAL = "CTA";
    public static final String CLOSE_TO_Departure = "CTD";

    private Integer roomCount;
    /**
     * Holds the stay-through and stay-arrival limits, the advance-day limits and the close flags;
     * most getters and setters below delegate to it.
     */
    private Restrictions restrictions = new Restrictions();
    /**
     * Rates keyed by occupancy count from 1; a map such as {1, 2, 3} is valid, while {1, 3} fails
     * checkOccupRates because 2 is missing.
     */
    private Map<Integer, Rate> occupRates = Maps.newHashMap();
    private BigDecimal extraChildAmt;
    private BigDecimal extraAdultAmt;
    /**
     * Not part of the text form, so fees held here are lost after toString and the string
     * constructor.
     */
    private Set<Fee> fees = Sets.newHashSet();

    public DailyCacheValue() {
    }

    /**
     * Reads the layout toString writes; Splitter keeps empty fields, so "5|||||||C||" gives ten
     * parts with room count 5 and only the close flag set. Too few parts throws
     * IndexOutOfBoundsException, and malformed numbers throw NumberFormatException.
     */
    public DailyCacheValue(String data) {
        Iterable<String> it = Splitter.on("|").split(data);
        @SuppressWarnings("unchecked")
        List<String> parts = Lists.newArrayList(it);

        // parse roomcount.
        String roomCountString = parts.get(0);
        // An empty room count leaves roomCount null.
        if (!DailyCacheValue.NULL.equals(roomCountString)) {
            this.roomCount = Integer.valueOf(roomCountString);
        }

        // parse occupRates.
        String ratesPart = parts.get(1);
        // Entries are "key:rate" separated by ";"; String.split drops the empty piece after the
        // final ";" that toString writes, and the text after the colon goes to the Rate string
        // constructor.
        if (!DailyCacheValue.NULL.equals(ratesPart)) {
            String[] rates = ratesPart.split(";");
            for (String rate : rates) {
                String[] split = rate.split("\\:");
                this.occupRates.put(Integer.valueOf(split[0]), new Rate(split[1]));
            }
        }
        // Runs after all entries are in, so a gap such as entries for 1 and 3 without 2 fails here
        // with NullPointerException.
        checkOccupRates();

        // parse extraAdultAmt
        String extraAdultAmtString = parts.get(2);
        if (!DailyCacheValue.NULL.equals(extraAdultAmtString)) {
            // The field is written as "EA:amount", so the part after the colon is the number, e.g.
            // "EA:12.50" gives 12.50.
            this.extraAdultAmt = new BigDecimal(extraAdultAmtString.split("\\:")[1]);
        }

        // parse extraChildAmt
        String extraChildAmtString = parts.get(3);
        if (!DailyCacheValue.NULL.equals(extraChildAmtString)) {
            // Same "EC:amount" form for the child amount.
            this.extraChildAmt = new BigDecimal(extraChildAmtString.split("\\:")[1]);
        }

        // parse los
        String losString = parts.get(4);
        if (!DailyCacheValue.NULL.equals(losString)) {
            // stripStart removes any leading 'S' or '[' characters rather than the exact prefix,
            // and stripEnd removes the "]"; "S[2,]" becomes "2," and splits into "2" and "", so
            // only the minimum is set.
            losString = StringUtils.stripStart(losString, "S[");
            losString = StringUtils.stripEnd(losString, "]");
            Iterator<String> losIt = Splitter.on(",").split(losString).iterator();

            String minLosString = losIt.next();
            if (!DailyCacheValue.NULL.equals(minLosString)) {
                this.restrictions.setMinStayThroughLos(Integer.valueOf(minLosString));
            }

            String maxLosString = losIt.next();
            if (!DailyCacheValue.NULL.equals(maxLosString)) {
                this.restrictions.setMaxStayThroughLos(Integer.valueOf(maxLosString));
            }
        }

        // parse stay arrival los
        boolean flag = parts.size() == 10;
        // A ten-part string has the stay-arrival field at index 5; a nine-part string has none, so
        // this field counts as empty and each later index moves down by one (advance days at 5
        // instead of 6, close markers at 6 to 8 instead of 7 to 9).
        losString = flag ? parts.get(5) : DailyCacheValue.NULL;
        if (!DailyCacheValue.NULL.equals(losString)) {
            // Same bracket handling as the stay-through field, with the characters of "SA["
            // stripped from the start.
            losString = StringUtils.stripStart(losString, "SA[");
            losString = StringUtils.stripEnd(losString, "]");
            Iterator<String> losIt = Splitter.on(",").split(losString).iterator();

            String minLosString = losIt.next();
            if (!DailyCacheValue.NULL.equals(minLosString)) {
                this.restrictions.setMinStayArrivalLos(Integer.valueOf(minLosString));
            }

            String maxLosString = losIt.next();
            if (!DailyCacheValue.NULL.equals(maxLosString)) {
                this.restrictions.setMaxStayArrivalLos(Integer.valueOf(maxLosString));
            }
        }

        // parse ADV
        String advString = parts.get(flag ? 6 : 5);
        // "A[min,max]" sets the advance-day limits; either side may be empty and is then left
        // unset.
        if (!DailyCacheValue.NULL.equals(advString)) {
            advString = StringUtils.stripStart(advString, "A[");
            advString = StringUtils.stripEnd(advString, "]");
            Iterator<String> losIt = Splitter.on(",").split(advString).iterator();

            String minAdvString = losIt.next();
            if (!DailyCacheValue.NULL.equals(minAdvString)) {
                this.restrictions.setMinAdvDay(Integer.valueOf(minAdvString));
            }

            String maxAdvString = losIt.next();
            if (!DailyCacheValue.NULL.equals(maxAdvString)) {
                this.restrictions.setMaxAdvDay(Integer.valueOf(maxAdvString));
            }
        }

        // Each close flag becomes TRUE only when its field is exactly its marker; any other text
        // leaves that flag unchanged.
        if (CLOSE.equals(parts.get(flag ? 7 : 6))) {
            this.restrictions.setClose(Boolean.TRUE);
        }

        if (CLOSE_TO_ARRIAL.equals(parts.get(flag ? 8 : 7))) {
            this.restrictions.setCloseArrival(Boolean.TRUE);
        }

        if (CLOSE_TO_Departure.equals(parts.get(flag ? 9 : 8))) {
            this.restrictions.setCloseDeparture(Boolean.TRUE);
        }
    }

    @Override
    public String toString() {
        // Builds the ten fields the string constructor reads (room count, rates, extra adult,
        // extra child, stay-through, stay-arrival, advance days and three close markers) joined by
        // nine "|" characters; fees are not written.
        StringBuilder rateSb = new StringBuilder();

        // 1 roomcount
        rateSb.append(null == roomCount ? DailyCacheValue.NULL : roomCount).append("|");

        // 2 occupRates
        if (MapUtils.isNotEmpty(occupRates)) {
            // Writes keys 1 through the largest key in order, each followed by ";", so rates {1:
            // a, 2: b} become "1:a;2:b;" using each Rate's toString; keys below 1 are never
            // written.
            int maxAdult = Collections.max(occupRates.keySet());
            for (int i = 1; i <= maxAdult; i++) {
                rateSb.append(i).append(":").append(occupRates.get(i)).append(";");
            }
        }
        rateSb.append("|");

        // 3 extraAdultAmt
        if (null != this.extraAdultAmt) {
            // This prefix is what the parser splits off at the colon.
            rateSb.append("EA:").append(this.extraAdultAmt);
        }
        rateSb.append("|");

        // 4 extraChildAmt
        if (null != this.extraChildAmt) {
            rateSb.append("EC:").append(this.extraChildAmt);
        }
        rateSb.append("|");

        // 5 stay through los
        if (restrictions.getMinStayThroughLos() != null || restrictions.getMaxStayThroughLos() != null) {
            // Written when either limit is set, with the missing side left empty, e.g. a minimum
            // of 2 alone gives "S[2,]".
            rateSb.append("S[");
            rateSb.append(null == restrictions.getMinStayThroughLos() ? DailyCacheValue.NULL : restrictions.getMinStayThroughLos());
            rateSb.append(",");
            rateSb.append(null == restrictions.getMaxStayThroughLos() ? DailyCacheValue.NULL : restrictions.getMaxStayThroughLos());
            rateSb.append("]");
        }
        rateSb.append("|");

        // 6 stay arrival los
        if (restrictions.getMinStayArrivalLos() != null || restrictions.getMaxStayArrivalLos() != null) {
            rateSb.append("SA[");
            rateSb.append(null == restrictions.getMinStayArrivalLos() ? DailyCacheValue.NULL : restrictions.getMinStayArrivalLos());
            rateSb.append(",");
            rateSb.append(null == restrictions.getMaxStayArrivalLos() ? DailyCacheValue.NULL : restrictions.getMaxStayArrivalLos());
            rateSb.append("]");
        }
        rateSb.append("|");

        // 7 ADV
        if (restrictions.getMinAdvDay() != null || restrictions.getMaxAdvDay() != null) {
            // This field has no "|" after it; each close marker below prepends one, which keeps
            // the total at nine separators.
            rateSb.append("A[");
            rateSb.append(null == restrictions.getMinAdvDay() ? DailyCacheValue.NULL : restrictions.getMinAdvDay());
            rateSb.append(",");
            rateSb.append(null == restrictions.getMaxAdvDay() ? DailyCacheValue.NULL : restrictions.getMaxAdvDay());
            rateSb.append("]");
        }

        // 8 close
        rateSb.append("|").append(Boolean.TRUE.equals(restrictions.getClose()) ? CLOSE : DailyCacheValue.NULL);

        // 9 close to arrival
        rateSb.append("|").append(Boolean.TRUE.equals(restrictions.getCloseArrival()) ? CLOSE_TO_ARRIAL : DailyCacheValue.NULL);

        // 10 close to departure
        rateSb.append("|").append(Boolean.TRUE.equals(restrictions.getCloseDeparture()) ? CLOSE_TO_Departure : DailyCacheValue.NULL);

        return rateSb.toString();
    }

    /**
     * Throws NullPointerException from Preconditions.checkNotNull when any key from 1 to the
     * largest key has no rate or maps to null; an empty or null map passes, and if the largest key
     * is 0 or below the loop does not run.
     */
    void checkOccupRates() {
        if (MapUtils.isEmpty(occupRates)) {
            return;
        }

        int maxAdult = Collections.max(occupRates.keySet());
        for (int i = 1; i <= maxAdult; i++) {
            Preconditions.checkNotNull(occupRates.get(i));
        }
    }

    /**
     * Builds a value holding only rates; a null or empty map leaves the default empty map, because
     * setOccupRates ignores such input.
     */
    public static DailyCacheValue forOnlyRates(Map<Integer, Rate> occupRates) {
        DailyCacheValue dailyCacheValue = new DailyCacheValue();
        dailyCacheValue.setOccupRates(occupRates);
        return dailyCacheValue;
    }

    /**
     * Replaces the rates with a fresh copy of the argument, so later changes to the caller's map
     * don't reach this object; null or empty input clears the rates. The copy is stored before the
     * check, so a gap throws after the old rates are already replaced. Returns this for chaining.
     */
    public DailyCacheValue updateRates(Map<Integer, Rate> occupRates) {
        this.occupRates = Maps.newHashMap();
        if (MapUtils.isNotEmpty(occupRates)) {
            this.occupRates.putAll(occupRates);
            checkOccupRates();
        }
        return this;
    }

    /**
     * Copies the fees into a new set, as updateRates does for rates; null or empty input clears
     * them.
     */
    public DailyCacheValue updateFees(Set<Fee> fees) {
        this.fees = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(fees)) {
            this.fees.addAll(fees);
        }
        return this;
    }

    /**
     * Takes the child amount first and the adult amount second; a null clears that amount, and it
     * is then written as an empty field.
     */
    public DailyCacheValue updateExtraAmt(BigDecimal extraChildAmt, BigDecimal extraAdultAmt) {
        this.extraAdultAmt = extraAdultAmt;
        this.extraChildAmt = extraChildAmt;
        return this;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public Integer getMinLos() {
        return restrictions.getMinLos();
    }

    public Integer getMaxLos() {
        return restrictions.getMaxLos();
    }

    public Integer getMinStayArrivalLos() {
        return restrictions.getMinStayArrivalLos();
    }

    public Integer getMaxStayArrivalLos() {
        return restrictions.getMaxStayArrivalLos();
    }

    public Integer getMinStayThroughLos() {
        return restrictions.getMinStayThroughLos();
    }

    public Integer getMaxStayThroughLos() {
        return restrictions.getMaxStayThroughLos();
    }

    public Map<Integer, Rate> getOccupRates() {
        return occupRates;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    /**
     * setMinLos and setMaxLos write the stay-through limits, the same fields as
     * setMinStayThroughLos and setMaxStayThroughLos.
     */
    public void setMinLos(Integer minLos) {
        restrictions.setMinStayThroughLos(minLos);
    }

    public void setMaxLos(Integer maxLos) {
        this.restrictions.setMaxStayThroughLos(maxLos);
    }

    /**
     * Stores the caller's map itself rather than a copy, and ignores null or empty input so the
     * current rates stay; the check runs after the map is stored.
     */
    public void setOccupRates(Map<Integer, Rate> occupRates) {
        if (MapUtils.isNotEmpty(occupRates)) {
            this.occupRates = occupRates;
            checkOccupRates();
        }
    }

    public void setMinStayArrivalLos(Integer minStayArrivalLos) {
        this.restrictions.setMinStayArrivalLos(minStayArrivalLos);
    }

    public void setMaxStayArrivalLos(Integer maxStayArrivalLos) {
        this.restrictions.setMaxStayArrivalLos(maxStayArrivalLos);
    }

    public void setMinStayThroughLos(Integer minStayThroughLos) {
        this.restrictions.setMinStayThroughLos(minStayThroughLos);
    }

    public void setMaxStayThroughLos(Integer maxStayThroughLos) {
        this.restrictions.setMaxStayThroughLos(maxStayThroughLos);
    }

    public Integer getMinAdvDay() {
        return restrictions.getMinAdvDay();
    }

    public void setMinAdvDay(Integer minAdvDay) {
        restrictions.setMinAdvDay(minAdvDay);
    }

    public Integer getMaxAdvDay() {
        return restrictions.getMaxAdvDay();
    }

    public void setMaxAdvDay(Integer maxAdvDay) {
        restrictions.setMaxAdvDay(maxAdvDay);
    }

    /**
     * Null-safe: a flag that was never set reads as false.
     */
    public boolean isClose() {
        return Boolean.TRUE.equals(restrictions.getClose());
    }

    public boolean isCloseArrival() {
        return Boolean.TRUE.equals(restrictions.getCloseArrival());
    }

    public boolean isCloseDeparture() {
        return Boolean.TRUE.equals(restrictions.getCloseDeparture());
    }

    public void setClose(Boolean close) {
        restrictions.setClose(close);
    }

    public void setCloseArrival(Boolean closeArrival) {
        restrictions.setCloseArrival(closeArrival);
    }

    public void setCloseDeparture(Boolean closeDeparture) {
        restrictions.setCloseDeparture(closeDeparture);
    }

    public Set<Fee> getFees() {
        return fees;
    }

    /**
     * Stores the given set itself and ignores null or empty input instead of clearing, unlike
     * updateFees.
     */
    public void setFees(Set<Fee> fees) {
        if (CollectionUtils.isNotEmpty(fees)) {
            this.fees = fees;
        }
    }

    public BigDecimal getExtraChildAmt() {
        return extraChildAmt;
    }

    public void setExtraChildAmt(BigDecimal extraChildAmt) {
        this.extraChildAmt = extraChildAmt;
    }

    public BigDecimal getExtraAdultAmt() {
        return extraAdultAmt;
    }

    public void setExtraAdultAmt(BigDecimal extraAdultAmt) {
        this.extraAdultAmt = extraAdultAmt;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    /**
     * Replaces the restrictions holder; after a null here, toString and the delegating getters
     * throw NullPointerException.
     */
    public void setRestrictions(Restrictions restrictions) {
        this.restrictions = restrictions;
    }
}
