/*
 * Accumulates strings and joins them with a separator, dropping repeated values unless duplicates
 * are allowed.
 */
package com.quasavex.nuke.common.adapter.res.processer.merge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class StringMergeBuilder {

	public static final String DEFAULT_SEPARATOR = ";";

	public static final boolean DEFAULT_ALLOW_DUPLICATE = false;

	private String separator = DEFAULT_SEPARATOR;

	private boolean allowDuplicate = DEFAULT_ALLOW_DUPLICATE;

	/**
	 * Collected values in append order; duplicates are kept until merge.
	 */
	private List<String> list = new ArrayList<String>();

	public StringMergeBuilder() {

	}

	public StringMergeBuilder(boolean allowDuplicate) {
		this.allowDuplicate = allowDuplicate;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public StringMergeBuilder append(Collection<String> collection) {
		if (collection == null) {
			return this;
		}
		for (String each : collection) {
			append(each);
		}
		return this;
	}

	public StringMergeBuilder append(String s) {
		// Null strings are skipped, so they never reach the merged result.
		if (s == null) {
			return this;
		}
		list.add(s);
		return this;
	}

	public String merge() {
		if (list == null || list.isEmpty()) {
			return "";
		}
		// A single value is returned as is, without a separator.
		if (list.size() == 1) {
			return list.iterator().next();
		}
		Collection<String> collection;
		if (allowDuplicate) {
			collection = list;
		} else {
			// LinkedHashSet keeps first-seen order while dropping repeats.
			collection = new LinkedHashSet<String>(list);
		}
		StringBuilder s = new StringBuilder();
		for (String each : collection) {
			// Each value is followed by the separator, so [a, b, a] gives "a;b;" with duplicates
			// off and "a;b;a;" with them on.
			s.append(each).append(separator);
		}
		return s.toString();
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public boolean isAllowDuplicate() {
		return allowDuplicate;
	}

	public void setAllowDuplicate(boolean allowDuplicate) {
		this.allowDuplicate = allowDuplicate;
	}

	public String getSeparator() {
		return separator;
	}
}
