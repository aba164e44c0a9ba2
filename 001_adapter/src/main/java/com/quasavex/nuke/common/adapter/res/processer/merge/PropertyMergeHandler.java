/*
 * Strategy that folds all values of one property into a single string.
 */
package com.quasavex.nuke.common.adapter.res.processer.merge;

import java.util.Collection;

public interface PropertyMergeHandler {
	public static final String EMPTY_VALUE = "";
	public String merge(Collection<String> values);
}
