/*
 * Records tracking events per sequence token in one expiring cache per configured period, then
 * reports how the live sequences in each period split by their most severe level. onTrackEvent
 * appends each event to its token's list in every period's inner cache. status() walks the outer
 * cache, ranks each list with getTrackingLevel and tallies the ranks through buildCounts and
 * toDescription. It also collects detail messages for ranks in detailLevels. periods and
 * detailLevels are mutable settings, read on every event and every status call.
 */
package com.quasavex.nuke.common.module.rpc.status;

import com.quasavex.nuke.common.tracking.event.TrackingEvent;
import com.quasavex.nuke.common.tracking.event.TrackingEventListener;
import com.quasavex.nuke.common.tracking.support.TrackingLevel;
import com.google.common.base.Joiner;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class TrackingStatus implements StatusAware, TrackingEventListener {

    /**
     * Window lengths in timeUnit; each value becomes a key of caches and a prefix such as
     * "15minutes." in status keys.
     */
    private List<Integer> periods  = Lists.newArrayList(1, 15, 60);

    private final TimeUnit       timeUnit;

    /**
     * Ranks whose messages status() reports in detail; Error only until setDetailLevel replaces
     * it.
     */
    private Set<TrackingLevel>   detailLevels = Sets.newHashSet(TrackingLevel.Error);

    /**
     * Outer cache keyed by period, loading the inner per-token cache through buildCache on first
     * use; it has no expiry, so an inner cache stays once created.
     */
    protected final LoadingCache<Integer, LoadingCache<String, List<TrackingEvent>>> caches = CacheBuilder.newBuilder()
                                                                                          .build(new CacheLoader<Integer, LoadingCache<String, List<TrackingEvent>>>() {

                                                                                              public LoadingCache<String, List<TrackingEvent>> load(Integer key) throws Exception {
                                                                                                  return buildCache(key);
                                                                                              }

                                                                                          });

    public TrackingStatus(){
        this(TimeUnit.MINUTES);
    }

    public TrackingStatus(TimeUnit timeUnit){
        this.timeUnit = timeUnit;
    }

    public String getStatusPrefix() {
        return "tracking";
    }

    /**
     * Two keys per period, e.g. for 15 with minutes "15minutes." and "tracking.detail.15minutes.";
     * a repeated period collapses in the set.
     */
    public Set<String> getStatusKeys() {
        Set<String> keys = Sets.newHashSet();
        for (Integer period : periods) {
            keys.add(toPeriod(period));
            keys.add("tracking.detail." + toPeriod(period));
        }
        return keys;
    }

    public void onTrackEvent(TrackingEvent event) {
        for (int period : periods) {
            // getUnchecked creates an empty list on a token's first event; appending to it is not
            // a cache write, so the entry's expiry still counts from that first event.
            caches.getUnchecked(period).getUnchecked(event.getSequence().getToken()).add(event);
        }
    }

    public Map<String, String> status() {
        Map<String, String> status = new HashMap<String, String>();
        Map<String, Entry<Integer, String>> details = Maps.newHashMap();
        // Iterates every period ever loaded into caches, not the current periods list.
        for (Entry<Integer, LoadingCache<String, List<TrackingEvent>>> entry : caches.asMap().entrySet()) {
            Integer period = entry.getKey();
            int total = 0;
            LoadingCache<TrackingLevel, Integer> counts = buildCounts();
            for (List<TrackingEvent> events : entry.getValue().asMap().values()) {
                TrackingLevel level = getTrackingLevel(events);
                // Each token adds one to the count of its highest rank, so a sequence with three
                // warnings and one error counts once, as an error; total counts tokens, not
                // events.
                counts.put(level, counts.getUnchecked(level) + 1);

                if (detailLevels.contains(level)) {// 记录详细信息
                    String key = getKey(events);
                    // When a token appears in several periods, the shortest period's entry wins:
                    // with periods 1 and 15 the "1minutes." detail replaces or blocks the
                    // "15minutes." one whatever the iteration order.
                    if (!details.containsKey(key) || details.get(key).getKey() > period) {
                        details.put(key, Maps.immutableEntry(period, getTrackingMessages(events, detailLevels)));
                    }
                }
                total++;
            }

            for (Entry<TrackingLevel, Integer> next : counts.asMap().entrySet()) {
                status.put(toPeriod(period) + next.getKey().toString().toUpperCase(), toDescription(next.getValue(),
                    total));
            }

        }

        for (Entry<String, Entry<Integer, String>> entry : details.entrySet()) {
            // Gives keys like "detail.1minutes." plus procedure name, ".", token.
            status.put("detail." + toPeriod(entry.getValue().getKey()) + entry.getKey(), entry.getValue().getValue());
        }

        return status;
    }

    private String toPeriod(Integer period) {
        // Period 15 with MINUTES gives "15minutes.".
        return period + timeUnit.name().toLowerCase() + ".";
    }

    protected String toDescription(int count, int total) {
        // A total of 0 leaves the rate at 0.00, giving "0.00%(0/0)" instead of dividing by zero.
        BigDecimal rate = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        if (total != 0) {
            // Divides at four decimals before scaling: 1 of 3 gives 0.3333, times 100 is 33.3300,
            // set to 33.33, so the result is "33.33%(1/3)".
            rate = (new BigDecimal(count)).divide(new BigDecimal(total), 4, RoundingMode.HALF_UP)
                .multiply(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
        }
        return new StringBuilder().append(rate).append("%").append("(").append(count).append("/").append(total)
            .append(")").toString();
    }

    private String getTrackingMessages(List<TrackingEvent> events, Set<TrackingLevel> levels) {
        // HashMultimap drops repeated messages within a level, and neither levels nor messages
        // come out in a fixed order.
        HashMultimap<TrackingLevel, String> multimap = HashMultimap.create();
        for (TrackingEvent event : events) {
            if (levels.contains(event.getLevel()) && StringUtils.isNotBlank(event.getMessage())) {
                multimap.put(event.getLevel(), event.getMessage());
            }
        }

        List<String> details = Lists.newArrayList();
        for (Entry<TrackingLevel, Collection<String>> en : multimap.asMap().entrySet()) {
            // One "[level]:msg1|msg2" segment per level; segments are joined with commas.
            details.add(String.format("[%s]:%s", en.getKey(), Joiner.on("|").join(en.getValue())));
        }
        return Joiner.on(",").join(details);
    }

    private String getKey(List<TrackingEvent> events) {
        // Only the first event's procedure name is used; the token is shared by the whole list
        // because lists are keyed by it.
        TrackingEvent event = events.iterator().next();
        return event.getProcedureName() + "." + event.getSequence().getToken();
    }

    protected LoadingCache<TrackingLevel, Integer> buildCounts() {
        LoadingCache<TrackingLevel, Integer> cache = CacheBuilder.newBuilder()
                                             .build(new CacheLoader<TrackingLevel, Integer>() {
        
                                                 public Integer load(TrackingLevel key) throws Exception {
                                                     return 0;
                                                 }
        
                                             });
        // Seeding the three ranks getTrackingLevel can return makes each appear in status() even
        // at zero; the loader answers 0 for any other key.
        cache.put(TrackingLevel.Info,  0);
        cache.put(TrackingLevel.Warn,  0);
        cache.put(TrackingLevel.Error, 0);
        return cache;
    }

    /**
     * 获取事件列表中最严重的级别
     */
    protected TrackingLevel getTrackingLevel(List<TrackingEvent> events) {
        // Enter, Exit, Derive and Info events are skipped; Warn raises only an Info result and
        // Error always overrides, so event order does not change the outcome.
        TrackingLevel level = TrackingLevel.Info;
        for (TrackingEvent event : events) {
            if (TrackingLevel.Enter == event.getLevel() || TrackingLevel.Exit == event.getLevel()
                || TrackingLevel.Derive == event.getLevel() || TrackingLevel.Info == event.getLevel()) {
                continue;
            } else if (TrackingLevel.Warn == event.getLevel()) {
                if (level == TrackingLevel.Info) {
                    level = event.getLevel();
                }
            } else if (TrackingLevel.Error == event.getLevel()) {
                level = event.getLevel();
            }
        }
        return level;
    }

    protected LoadingCache<String, List<TrackingEvent>> buildCache(Integer duration) {
        LoadingCache<String, List<TrackingEvent>> cache = CacheBuilder.newBuilder()
                                                     .expireAfterWrite(duration, timeUnit)
                                                     .build(new CacheLoader<String, List<TrackingEvent>>() {

                                                         public List<TrackingEvent> load(String key) throws Exception {
                                                             // Copy-on-write lists let status() iterate a token's
                                                             // events while onTrackEvent appends, without a
                                                             // ConcurrentModificationException.
                                                             return Lists.newCopyOnWriteArrayList();
                                                         }

                                                     });

        return cache;
    }

    public void cleanUp() {
        for (LoadingCache<String, List<TrackingEvent>> cache : caches.asMap().values()) {
            cache.cleanUp();
        }
        caches.cleanUp();
    }

    public void setPeriods(String periodsText) {
        // "1, 15,,60" parses to [1, 15, 60]: blank pieces are skipped and whitespace trimmed,
        // while a non-numeric piece throws NumberFormatException before any field changes. Null or
        // blank text leaves an empty list, after which onTrackEvent stores nothing.
        List<Integer> periods = Lists.newArrayList();
        if (StringUtils.isNotBlank(periodsText)) {
            for (String periodText : periodsText.split(",")) {
                if (!StringUtils.isBlank(periodText)) {
                    periods.add(Integer.parseInt(periodText.trim()));
                }
            }
        }
        this.periods = periods;
        // Only runs pending expiry; inner caches loaded for earlier periods are kept.
        cleanUp();
    }

    public void setDetailLevel(String level) {
        Set<TrackingLevel> detailLevels = Sets.newHashSet();
        // Matching ignores case and each level includes the more severe ones; null or unrecognised
        // text yields an empty set, the same as "NONE".
        if ("INFO".equalsIgnoreCase(level)) {
            detailLevels = Sets.newHashSet(TrackingLevel.Error, TrackingLevel.Warn, TrackingLevel.Info);
        } else if ("WARN".equalsIgnoreCase(level)) {
            detailLevels = Sets.newHashSet(TrackingLevel.Error, TrackingLevel.Warn);
        } else if ("ERROR".equalsIgnoreCase(level)) {
            detailLevels = Sets.newHashSet(TrackingLevel.Error);
        } else if ("NONE".equalsIgnoreCase(level)) {
            detailLevels = Sets.newHashSet();
        }
        this.detailLevels = detailLevels;
    }

}
