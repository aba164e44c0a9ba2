/*
 * Collects per-URL request statistics and publishes them as flat string key/value pairs. Each call
 * to accept lazily creates four time windows (one minute, five minutes, one hour, one day) for the
 * URL in both a count map and a duration map, then feeds the request into every window. status()
 * walks both maps and builds keys from a prefix, the window name, the URL and a metric, so a
 * center that has recorded nothing yields an empty map. Both maps are concurrent, so recording and
 * reporting can run from different threads.
 */
package com.quasavex.nuke.common.module.ws;

import com.quasavex.nuke.common.module.rpc.status.PeriodCountStat;
import com.quasavex.nuke.common.module.rpc.status.PeriodDurationStat;
import com.quasavex.nuke.common.module.rpc.status.StatusAware;
import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpConnectionStatusCenter implements StatusAware {
	/**
	 * countStatMap : 1. key: url. 2: perioStatMap 
	 * perioStatMap: 1: key: name 2: value: PeriodCountStat
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, PeriodCountStat>> countStatMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, PeriodCountStat>>();
	/**
	 * Same two-level layout as countStatMap, keyed by URL string and then by window name, but
	 * holding duration windows instead of counters.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, PeriodDurationStat>> durationStatMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, PeriodDurationStat>>();

	public void accept(URLWrapper urlWrapper, HttpConnection httpConnection, long start, long duration, int resultCode) {
		// The URL wrapper's string form is the key, so two wrappers with equal text share one set
		// of windows.
		String urlKey = urlWrapper.toString();

		/* Ensure total countStat exist. */
		countStatMap.putIfAbsent(urlKey, new ConcurrentHashMap<String, PeriodCountStat>());
		// putIfAbsent leaves an existing map in place, so get returns the single map that won even
		// when two threads register the same URL at once.
		ConcurrentHashMap<String, PeriodCountStat> countStats = countStatMap.get(urlKey);
		// Window lengths are in milliseconds: 60000 is one minute, 300000 five minutes, 3600000
		// one hour and 86400000 one day.
		countStats.putIfAbsent("1minute", new PeriodCountStat(60000L));
		countStats.putIfAbsent("5minute", new PeriodCountStat(300000L));
		countStats.putIfAbsent("1hour", new PeriodCountStat(3600000L));
		countStats.putIfAbsent("1day", new PeriodCountStat(86400000L));
		/* Current connection status. */
		for (PeriodCountStat countState : countStats.values())
			countState.accept(start, resultCode);

		/* Ensure total durationStat exist. */
		durationStatMap.putIfAbsent(urlKey, new ConcurrentHashMap<String, PeriodDurationStat>());
		ConcurrentHashMap<String, PeriodDurationStat> durationStats = durationStatMap.get(urlKey);
		durationStats.putIfAbsent("1minute", new PeriodDurationStat(60000L));
		durationStats.putIfAbsent("5minute", new PeriodDurationStat(300000L));
		durationStats.putIfAbsent("1hour", new PeriodDurationStat(3600000L));
		durationStats.putIfAbsent("1day", new PeriodDurationStat(86400000L));

		// Every window receives the same start and duration, so all four windows see each request.
		for (PeriodDurationStat periodStatusStat : durationStats.values())
			periodStatusStat.accept(start, duration);
	}

	@Override
	public String getStatusPrefix() {
		return "http-connect";
	}

	@Override
	public Set<String> getStatusKeys() {
		// A fresh set is built on each call, holding the two prefixes that every key from status()
		// starts with.
		Set<String> KEYS = new HashSet<String>();
		KEYS.add("total.");
		KEYS.add("duration.");
		return KEYS;
	}

	@Override
	public Map<String, String> status() {
		Map<String, String> status = new LinkedHashMap<String, String>();
		for (Entry<String, ConcurrentHashMap<String, PeriodCountStat>> entry : this.countStatMap.entrySet()) {
			String urlKey = entry.getKey();
			for (Entry<String, PeriodCountStat> statEntry : entry.getValue().entrySet()) {
				PeriodCountStat periodCountStat = statEntry.getValue();
				// For URL u and window 1minute this writes "total.1minute.u" with the overall
				// count, then one "total.1minute.u.<key>" entry for each entry of the window's
				// count map.
				status.put("total." + statEntry.getKey() + "." + urlKey, periodCountStat.getCount().toString());
				for (Entry<Object, Integer> countEntry : periodCountStat.getCountMap().entrySet())
					status.put("total." + statEntry.getKey() + "." + urlKey + "." + countEntry.getKey(),
							countEntry.getValue().toString());
			}
		}

		for (Entry<String, ConcurrentHashMap<String, PeriodDurationStat>> entry : this.durationStatMap.entrySet()) {
			String urlKey = entry.getKey();
			for (Entry<String, PeriodDurationStat> statEntry : entry.getValue().entrySet()) {
				PeriodDurationStat stat = statEntry.getValue();
				Integer count = stat.getCount();
				status.put("duration." + statEntry.getKey() + "." + urlKey + ".min", stat.getMinDuration().toString());
				status.put("duration." + statEntry.getKey() + "." + urlKey + ".max", stat.getMaxDuration().toString());
				// Integer division of total duration by count: 900 over 3 requests gives 300, and
				// a window with no requests reports 0 rather than dividing by zero.
				status.put("duration." + statEntry.getKey() + "." + urlKey + ".avg", String.valueOf(count.intValue() == 0 ? 0 : stat.getTotalDuration().longValue() / count.intValue()));
			}
		}
		return status;
	}
}
