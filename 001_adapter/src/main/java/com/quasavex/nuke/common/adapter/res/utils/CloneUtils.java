package com.quasavex.nuke.common.adapter.res.utils;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Properties;

public class CloneUtils {

	/**
	 * Copy of the properties (keys and values are shared), null for null
	 */
	public static Properties cloneProperies(Properties properties) {
		if (properties == null) {
			return null;
		}
		Properties clone = new Properties();
		clone.putAll(properties);
		return clone;
	}

	/**
	 * Shallow copy of the list, null for null
	 */
	public static <T> List<T> clone(List<T> list) {
		if (list == null) {
			return null;
		}
		return Lists.newArrayList(list);
	}

}
