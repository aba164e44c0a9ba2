/*
 * Tests the two v2 comparators. Each one compares Storage dailies, keyed by date, room type and
 * rate plan, with the cache for each date. It returns a change kind per key, the caches it
 * changed, and log entries. Each test follows the same three steps. First it compares against an
 * empty cache map and expects a change, with the new cache put into that same map. Next it
 * compares the same daily against a text round-trip copy of the caches and expects no change. Last
 * it alters one field and expects only that change. reload rebuilds every key and pattern from its
 * string form.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.storage3v2.DailyLog;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRatePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.FeePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.OccupancyPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RestrictionsPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.ChargeType;
import com.quasavex.nuke.common.adapter.storage3v2.model.ChargeUnit;
import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.quasavex.nuke.common.adapter.storage3v2.model.OccupancyRate;
import com.quasavex.nuke.common.adapter.storage3v2.model.Restrictions;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The v2 sync logs a daily change only where Storage differs from the daily cache, and a cache
 * read back from its stored text raises no change for the same Storage daily.
 */
public class DailyChangeComparatorTest {

    private static final LocalDate DAY = new LocalDate(2030, 3, 1);
    /**
     * This key matches the date, room type and rate plan that daily() sets.
     */
    private static final DailyRoomCategory KEY = new DailyRoomCategory(DAY, "KING", "BAR");

    @Test
    public void availStatusChangeIsInventoryAndRestrictionUntilCached() {
        StorageDaily daily = daily();
        Restrictions restrictions = new Restrictions();
        restrictions.setClose(false);
        restrictions.setMinStayThrough(2);
        daily.setRestrictions(restrictions);
        daily.setRoomCount(5);
        // Starts empty; the first compare writes the new cache into this map.
        Map<LocalDate, DailyCache> caches = Maps.newHashMap();

        IDailyChangeCompareResult first = new AvailStatusChangeComparator().compare("H1", ImmutableMap.of(KEY, daily), caches);
        // With no cache, both the room count and the restrictions differ, so the change is
        // InventoryRestriction.
        assertEquals(ImmutableMap.of(KEY, DailyChange.InventoryRestriction), first.getDailyChanges());
        // The changed cache is the same one the comparator stored under DAY in the passed map.
        assertEquals(caches.get(DAY), first.getChangedCaches().iterator().next());

        // No change here shows that the string form of each stored value carries everything the
        // availability comparator checks.
        IDailyChangeCompareResult again = new AvailStatusChangeComparator().compare("H1", ImmutableMap.of(KEY, daily), reload(caches));
        assertTrue(again.getDailyChanges().isEmpty());

        // Only the room count differs from the cache, so the change is Inventory alone.
        daily.setRoomCount(0);
        IDailyChangeCompareResult closed = new AvailStatusChangeComparator().compare("H1", ImmutableMap.of(KEY, daily), reload(caches));
        assertEquals(DailyChange.Inventory, closed.getDailyChanges().get(KEY));
    }

    @Test
    public void rateChangeCoversRatesFeesAndPolicyUntilCached() {
        StorageDaily daily = daily();
        // Sets rates, extra adult amount, currency, meal plan, cancel policy, maximum occupancy
        // and fees, so the cache must round-trip all of them to show no change.
        daily.setOccupancyRates(Lists.newArrayList(rate(1, "100.00"), rate(2, "120.00")));
        daily.setExtraAdultAmount(new BigDecimal("20.00"));
        daily.setCurrencyCode("USD");
        daily.setMealPlanCode("RO");
        daily.setCancelPolicyCode("CP1");
        daily.setMaxOccupancy(2);
        daily.setFees(Lists.newArrayList(fee("10.0000")));
        Map<LocalDate, DailyCache> caches = Maps.newHashMap();

        IDailyChangeCompareResult first = new DailyRateChangeComparator().compare("H1", ImmutableMap.of(KEY, daily), caches);
        assertEquals(ImmutableMap.of(KEY, DailyChange.Rate), first.getDailyChanges());
        // One daily on one date gives exactly one changed cache.
        assertEquals(1, first.getChangedCaches().size());

        IDailyChangeCompareResult again = new DailyRateChangeComparator().compare("H1", ImmutableMap.of(KEY, daily), reload(caches));
        assertTrue(again.getDailyChanges().isEmpty());

        // Changes only the fee value, from 10 to 12.
        daily.setFees(Lists.newArrayList(fee("12.0000")));
        IDailyChangeCompareResult feeChanged = new DailyRateChangeComparator().compare("H1", ImmutableMap.of(KEY, daily), reload(caches));
        assertEquals(DailyChange.Rate, feeChanged.getDailyChanges().get(KEY));
        // The first log entry has the rate change type and a message starting with the FEE prefix,
        // which names the fee part as the cause.
        DailyLog log = feeChanged.getDailyLogs().get(0);
        assertEquals(DailyLog.RATE_CHANGE_TYPE, log.getType());
        // The message doubles as the failure text, so a mismatch shows what was logged.
        assertTrue(log.getMessage(), log.getMessage().startsWith(DailyLog.FEE));
    }

    private static StorageDaily daily() {
        // Date, room type and rate plan are the fields that form KEY.
        StorageDaily daily = new StorageDaily();
        daily.setDate(DAY);
        daily.setRoomTypeCode("KING");
        daily.setRatePlanCode("BAR");
        return daily;
    }

    private static Fee fee(String value) {
        Fee fee = new Fee();
        fee.setCode("T1");
        // A percent fee charged per room per night, excluded from the rate, with code T1; only its
        // value varies between compares.
        fee.setChargeType(ChargeType.PERCENT);
        fee.setInclusive(false);
        fee.setValue(new BigDecimal(value));
        fee.setChargeUnit(ChargeUnit.PER_ROOM_PER_NIGHT);
        return fee;
    }

    private static OccupancyRate rate(int adults, String amount) {
        OccupancyRate rate = new OccupancyRate();
        rate.setAdultCount(adults);
        rate.setChildCount(0);
        rate.setAmountBeforeTax(new BigDecimal(amount));
        // The after-tax amount is the before-tax amount plus 10, for example 100.00 becomes
        // 110.00.
        rate.setAmountAfterTax(new BigDecimal(amount).add(BigDecimal.TEN));
        return rate;
    }

    // the caches as the database gives them back: every value rebuilt from its text
    private static Map<LocalDate, DailyCache> reload(Map<LocalDate, DailyCache> caches) {
        Map<LocalDate, DailyCache> reloaded = Maps.newHashMap();
        for (DailyCache cache : caches.values()) {
            DailyCache copy = new DailyCache();
            copy.setHotelCode(cache.getHotelCode());
            copy.setDate(cache.getDate());
            for (Map.Entry<RoomCategory, RestrictionsPattern> e : cache.getRestrictions().entrySet()) {
                // Both the category key and the pattern are rebuilt from their toString output, so
                // the copy shares no objects with the original.
                copy.getRestrictions().put(new RoomCategory(e.getKey().toString()), new RestrictionsPattern(e.getValue().toString()));
            }
            for (Map.Entry<RoomCategory, Integer> e : cache.getInventories().entrySet()) {
                // Inventories keep their Integer values; only the key goes through its text form.
                copy.getInventories().put(new RoomCategory(e.getKey().toString()), e.getValue());
            }
            for (Map.Entry<RoomCategory, DailyRatePattern> e : cache.getRates().entrySet()) {
                copy.getRates().put(new RoomCategory(e.getKey().toString()), new DailyRatePattern(e.getValue().toString()));
            }
            for (Map.Entry<RoomCategory, FeePattern> e : cache.getFees().entrySet()) {
                copy.getFees().put(new RoomCategory(e.getKey().toString()), new FeePattern(e.getValue().toString()));
            }
            for (Map.Entry<RoomCategory, OccupancyPattern> e : cache.getOccupancies().entrySet()) {
                copy.getOccupancies().put(new RoomCategory(e.getKey().toString()), new OccupancyPattern(e.getValue().toString()));
            }
            // Cancel policy codes are copied as they are.
            copy.getCancelPolicies().putAll(cache.getCancelPolicies());
            // Keyed by date, like the maps the cache service loads.
            reloaded.put(copy.getDate(), copy);
        }
        return reloaded;
    }
}
