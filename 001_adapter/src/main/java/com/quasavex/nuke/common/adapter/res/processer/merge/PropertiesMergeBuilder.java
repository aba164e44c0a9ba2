/*
 * Collects the values for each key across any number of Properties objects. It then folds each
 * key's values into one string with a per-key merge handler, falling back to a string-joining
 * handler for keys without one. Keys keep the order in which they were first appended, and values
 * keep append order.
 */
package com.quasavex.nuke.common.adapter.res.processer.merge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesMergeBuilder {
	private StringPropertyMergeHandler defaultPropertyMergeHandler = new StringPropertyMergeHandler();
	/**
	 * Key-specific handlers; keys absent here use defaultPropertyMergeHandler.
	 */
	private Map<String, PropertyMergeHandler> handlers = new HashMap<String, PropertyMergeHandler>();
	/**
	 * Insertion-ordered map from each key to every value appended for it, duplicates included.
	 */
	private Map<String, List<String>> propertityMap = new LinkedHashMap<String, List<String>>();

	public void addMergeHandler(String key, PropertyMergeHandler propertyMergeHandler) {
		if (key == null) {
			throw new IllegalArgumentException("the argument 'key' is required");
		}
		if (propertyMergeHandler == null) {
			throw new IllegalArgumentException("the argument 'propertyMergeHandler' is required");
		}
		handlers.put(key, propertyMergeHandler);
	}

	/**
	 * True when no key has any collected value.
	 */
	public boolean isEmpty() {
		if (propertityMap.isEmpty()) {
			return true;
		}
		Collection<List<String>> values = propertityMap.values();
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			Collection<String> each = (Collection<String>) iterator.next();
			if (!each.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public PropertiesMergeBuilder append(Properties properties) {
		if (properties == null) {
			return this;
		}
		Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
		for (Map.Entry<Object, Object> entry : entrySet) {
			// Lookup uses the raw key object while storage uses its toString(), which match for
			// String keys; a new list is created on a key's first appearance.
			List<String> list = propertityMap.get(entry.getKey());
			if (list == null) {
				list = new ArrayList<String>();
				propertityMap.put(entry.getKey().toString(), list);
			}
			// Appending a and then b for key x leaves x mapped to [a, b].
			list.add((String) entry.getValue());
		}
		return this;
	}

	public Properties merge() {
		Properties properties = new Properties();
		Set<String> keySet = propertityMap.keySet();
		// Example: with x mapped to [a, b, a] and no handler for x, the default handler yields
		// "a;b;".
		for (String key : keySet) {
			List<String> values = propertityMap.get(key);
			PropertyMergeHandler propertyMergeHandler = getHandler(key);
			String merged = propertyMergeHandler.merge(values);
			properties.setProperty(key, merged);
		}
		return properties;
	}

	private PropertyMergeHandler getHandler(String key) {
		PropertyMergeHandler propertyMergeHandler = handlers.get(key);
		if (propertyMergeHandler == null) {
			return defaultPropertyMergeHandler;
		}
		return propertyMergeHandler;
	}

	/**
	 * Replaces the whole handler map, discarding handlers added earlier with addMergeHandler; the
	 * given map is kept by reference.
	 */
	public void setHandlers(Map<String, PropertyMergeHandler> handlers) {
		if (handlers == null) {
			throw new IllegalArgumentException("the argument 'handlers' cannot be null");
		}
		this.handlers = handlers;
	}

	public StringPropertyMergeHandler getDefaultPropertyMergeHandler() {
		return defaultPropertyMergeHandler;
	}

	public void setDefaultPropertyMergeHandler(StringPropertyMergeHandler defaultPropertyMergeHandler) {
		if (defaultPropertyMergeHandler == null) {
			throw new IllegalArgumentException("the argument 'defaultPropertyMergeHandler' cannot be null");
		}
		this.defaultPropertyMergeHandler = defaultPropertyMergeHandler;
	}
}
