/*
 * Resolves the endpoint address for each retrieve task. It builds a lookup key from the supplier
 * code, asks the position client for that supplier's base address, then appends a URI suffix. The
 * suffix is a per-supplier override if one is set, otherwise a default chosen by retrieve type.
 * The batch method groups tasks by supplier so each supplier needs only one lookup; a supplier
 * whose lookup fails is logged and its tasks are left out of the result, while the single-task
 * method logs and rethrows. Key prefixes and URI suffixes come in as comma-separated "CODE:value"
 * text and are stored under upper-cased codes, matching the upper-casing done at lookup.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTargetGetter;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.exception.BusinessException;
import com.quasavex.nuke.common.module.aps.APSClient;
import com.quasavex.nuke.common.module.aps.IAPSClient;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.quasavex.nuke.common.module.utils.ThrowableUtils;
import com.quasavex.nuke.common.tracking.support.Trackers;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 依赖property: address.resource.url
 */
@TraceWatch
public class RetrieveTargetGetter implements IRetrieveTargetGetter {
	public final static String ADDRESS_RESOURCE_URL = "address.resource.url";
	private IAPSClient client = new APSClient();
	private String url;
	private String defaultKeyPrefix;
	private String defaultOldApiUri = "/retrieve";
	private String defaultNewApiUri = "/ari/retrieve.soap";
	/**
	 * Upper-cased supplier code to key prefix; a supplier listed here, even with a blank value,
	 * never gets the default prefix.
	 */
	private final Map<String, String> keyPrefixs = Maps.newHashMap();
	/**
	 * Upper-cased supplier code to URI suffix; a blank or absent value falls back to the
	 * type-based default.
	 */
	private final Map<String, String> uriPostfixs = Maps.newHashMap();

	@Override
	public Map<IRetrieveTask, RetrieveTarget> getRetrieveTargets(Collection<IRetrieveTask> tasks) {
		Map<IRetrieveTask, RetrieveTarget> targets = Maps.newHashMap();

		if (CollectionUtils.isEmpty(tasks)) {
			return targets;
		}

		// Grouping lets getPosition run once per supplier; tasks that are equal under
		// equals/hashCode collapse into one.
		Multimap<String, IRetrieveTask> groupTasks = HashMultimap.create();
		for (IRetrieveTask task : tasks) {
			groupTasks.put(task.getSupplierCode(), task);
		}

		Iterator<Map.Entry<String, Collection<IRetrieveTask>>> it = groupTasks.asMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Collection<IRetrieveTask>> entry = it.next();
			String supplierCode = entry.getKey();
			Collection<IRetrieveTask> eachTasks = entry.getValue();

			// A failure here skips only this supplier's tasks, so callers must expect tasks with
			// no entry in the returned map.
			try {
				String position = getPosition(supplierCode);
				for (IRetrieveTask eachTask : eachTasks) {
					targets.put(eachTask, buildRetrieveTarget(eachTask, position));
				}
			} catch (BusinessException e) {
				PerfTracer.get().error(e.getErrorCode(), e.getErrorMessage());
				Trackers.getTracker().warn(e.getErrorMessage());
			} catch (RuntimeException e) {
				PerfTracer.get().error("APSGetError", ThrowableUtils.getStackTrace(e));
				Trackers.getTracker().warn(ThrowableUtils.getSummary(e));
			}

		}
		return targets;
	}

	@Override
	public RetrieveTarget getRetrieveTarget(IRetrieveTask task) {
		try {
			String position = getPosition(task.getSupplierCode());
			return buildRetrieveTarget(task, position);
		} catch (BusinessException e) {
			PerfTracer.get().error(e.getErrorCode(), e.getErrorMessage());
			Trackers.getTracker().warn(e.getErrorMessage());
			// Unlike the batch method, the failure reaches the caller after being logged.
			throw e;
		} catch (RuntimeException e) {
			PerfTracer.get().error("APSGetError", ThrowableUtils.getStackTrace(e));
			Trackers.getTracker().warn(ThrowableUtils.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Throws BusinessException when the client returns a blank address, so callers never receive
	 * an empty position.
	 */
	protected String getPosition(String supplierCode) {
		String key = buildPositionKey(supplierCode);
		String position = client.getSinglePosition(buildPositionKey(supplierCode));
		if(StringUtils.isBlank(position)){
			throw new BusinessException("AddressNotFound", "Not found address by supplier [" + supplierCode + "] with key [" + key + "]");
		}
		return position;
	}

	/**
	 * Example: base P, supplier "ab" with suffix map {"AB":"/x"} gives P + "/x"; with no override,
	 * OldAvailability gives P + "/retrieve" and any other type gives P + "/ari/retrieve.soap".
	 */
	protected RetrieveTarget buildRetrieveTarget(IRetrieveTask task, String position) {
		RetrieveType retrieveType = task.getRetrieveType();
		String address = position;
		String uriPostfix = uriPostfixs.get(StringUtils.upperCase(task.getSupplierCode()));
		if (StringUtils.isNotBlank(uriPostfix)) {
			address += uriPostfix;
		} else if (RetrieveType.OldAvailability == retrieveType) {
			address += defaultOldApiUri;
		} else {
			address += defaultNewApiUri;
		}
		return new RetrieveTarget(task.getSupplierCode(), address, task.getRetrieveType());
	}

	/**
	 * Example: "ab" with prefix map {"AB":"v2"} gives "ari.AB.v2"; "ab" absent from the map with
	 * default "p" gives "ari.AB.p"; "ab" mapped to a blank value gives "ari.AB". supplierCode must
	 * be non-null, since toUpperCase is called on it.
	 */
	protected String buildPositionKey(String supplierCode) {
		supplierCode = supplierCode.toUpperCase();
		StringBuilder builder = new StringBuilder();
		builder.append("ari.").append(supplierCode);
		if (keyPrefixs.containsKey(supplierCode)) {
			String keyPrefix = keyPrefixs.get(supplierCode);
			if (StringUtils.isNotBlank(keyPrefix)) {
				builder.append(".").append(keyPrefix);
			}
		} else if (StringUtils.isNotBlank(defaultKeyPrefix)) {
			builder.append(".").append(defaultKeyPrefix);
		}
		return builder.toString();
	}

	/**
	 * setURL and setClient each push the URL to the client, so the client ends up configured
	 * whichever setter runs first.
	 */
	@Config(RetrieveTargetGetter.ADDRESS_RESOURCE_URL)
	public void setURL(String url) {
		this.url = url;
		if (client != null) {
			client.setUrl(url);
		}
	}

	public void setClient(IAPSClient client) {
		this.client = client;
		if (url != null) {
			this.client.setUrl(url);
		}
	}

	/**
	 * Writes the same field as setDefaultKeyPrefix.
	 */
	@Deprecated
	public void setPrefix(String prefix) {
		this.defaultKeyPrefix = prefix;
	}

	public void setDefaultKeyPrefix(String defaultKeyPrefix) {
		this.defaultKeyPrefix = defaultKeyPrefix;
	}

	public void setDefaultNewApiUri(String defaultNewApiUri) {
		this.defaultNewApiUri = defaultNewApiUri;
	}

	public void setDefaultOldApiUri(String defaultOldApiUri) {
		this.defaultOldApiUri = defaultOldApiUri;
	}

	/**
	 * Replaces the whole map; blank text empties it. Parsing runs before clear, so malformed text
	 * throws and leaves the old entries in place.
	 */
	public void setUriPostfixs(String uriPostfixs) {
		Map<String, String> map = toMap(uriPostfixs);
		this.uriPostfixs.clear();
		this.uriPostfixs.putAll(map);
	}

	public void setKeyPrefixs(String keyPrefixs) {
		Map<String, String> map = toMap(keyPrefixs);
		this.keyPrefixs.clear();
		this.keyPrefixs.putAll(map);
	}

	/**
	 * Only the first colon splits an entry. Example: "ab: v1 ,cd:x:y" gives
	 * {"AB":"v1","CD":"x:y"}, and an entry with no colon throws IllegalArgumentException naming
	 * the whole text.
	 */
	private static Map<String, String> toMap(String text) {
		Map<String, String> map = Maps.newHashMap();
		if (StringUtils.isBlank(text)) {
			return map;
		}
		String[] strings = text.split(",");
		for (String each : strings) {
			int indexOf = each.indexOf(":");
			if (indexOf < 0) {
				throw new IllegalArgumentException("[" + text + "] is invalid");
			}
			String key = each.substring(0, indexOf);
			String value = each.substring(indexOf + 1);
			map.put(StringUtils.upperCase(StringUtils.trim(key)), StringUtils.trim(value));
		}
		return map;
	}
}
