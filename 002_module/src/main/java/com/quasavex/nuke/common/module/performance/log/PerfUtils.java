/*
 * Helpers for tracer output: join words into dotted keys, escape and cap text values, and sum
 * sample lists.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.google.common.base.Joiner;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * PerfUtils.
 */
public class PerfUtils {

	public static String buildKey(final String... words) {
		// Null words are skipped but empty ones kept: ("read", null, "ok") gives "read.ok", and
		// ("a", "", "b") gives "a..b".
		return Joiner.on(".").skipNulls().join(words);
	}

	public static String escape(final String value) {
		// Null, empty or whitespace-only input comes back unchanged.
		if (StringUtils.isBlank(value)) {
			return value;
		}

		// Angle brackets become entities, while "\r\n", "\n" and every "=" are removed; a lone
		// "\r" stays.
		String replace = value //
				.replace("<", "&lt;") //
				.replace(">", "&gt;") //
				.replace("\r\n", "") //
				.replace("\n", "") //
				.replace("=", "") //
				;

		// The 1024-character cap applies after escaping, so the cut may fall inside an entity such
		// as "&lt;".
		if (replace.length() <= 1024) {
			return replace;
		}

		return replace.substring(0, 1024);
	}

	public static long total(final List<Long> values) {
		// Null or empty gives 0; a null element would throw when unboxed, and the sum wraps on
		// long overflow.
		if (CollectionUtils.isEmpty(values)) {
			return 0;
		}

		Long total = 0l;
		for (final Long each : values) {
			total += each;
		}

		return total;
	}
}
