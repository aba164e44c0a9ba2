/*
 * Joins a property's values into one string, removing repeats by default and ending each value
 * with the separator.
 */
package com.quasavex.nuke.common.adapter.res.processer.merge;

import java.util.Collection;
import java.util.LinkedHashSet;

public class StringPropertyMergeHandler implements PropertyMergeHandler {

	public static final String DEFAULT_SEPARATOR = ";";

	public static final boolean DEFAULT_ALLOW_DUPLICATE = false;

	private String separator = DEFAULT_SEPARATOR;

	/**
	 * When true, every value is kept, so [a, a] gives "a;a;".
	 */
	private boolean allowDuplicate = DEFAULT_ALLOW_DUPLICATE;

	@Override
	public String merge(Collection<String> values) {
		if (values == null || values.isEmpty()) {
			return PropertyMergeHandler.EMPTY_VALUE;
		}
		// Duplicates are removed before the size check, so [a, a] counts as one value and comes
		// back as "a" with no separator.
		if (!allowDuplicate) {
			values = new LinkedHashSet<String>(values);
		}
		if (values.size() == 1) {
			return values.iterator().next();
		}
		StringBuilder s = new StringBuilder();
		for (String each : values) {
			// [a, b] yields "a;b;" with the default separator.
			s.append(each).append(separator);
		}
		return s.toString();
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		if (separator == null) {
			throw new IllegalArgumentException("the argument 'separator' cannot be null");
		}
		this.separator = separator;
	}

	public boolean isAllowDuplicate() {
		return allowDuplicate;
	}

	public void setAllowDuplicate(boolean allowDuplicate) {
		this.allowDuplicate = allowDuplicate;
	}

}
