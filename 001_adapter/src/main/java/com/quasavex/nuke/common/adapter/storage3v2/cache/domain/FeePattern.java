/*
 * Holds the fees of one room category on one day, with a text form that the cache column stores.
 * toString joins each Fee's own text with "|", and the String constructor splits on "|" and hands
 * each piece to Fee(String). Blank text gives an empty list.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.domain;

import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The fees of a room category on one day, stored as "fee|fee|..." (see {@link Fee#toString()}).
 */
public class FeePattern {

	private static final String SEPARATOR = "|";

	private List<Fee> fees = Lists.newArrayList();

	public FeePattern() {

	}

	/**
	 * Each piece must be a full five-part Fee text; a bad piece makes the Fee constructor throw,
	 * and the pattern is not built.
	 */
	public FeePattern(String data) {
		if (StringUtils.isBlank(data)) {
			return;
		}
		for (String feeString : Splitter.on(SEPARATOR).split(data)) {
			this.fees.add(new Fee(feeString));
		}
	}

	/**
	 * Copies the list, so the caller's later changes do not leak in. A null list keeps the empty
	 * default.
	 */
	public FeePattern(List<Fee> fees) {
		if (fees != null) {
			this.fees = Lists.newArrayList(fees);
		}
	}

	public List<Fee> getFees() {
		return fees;
	}

	/**
	 * Both equals and hashCode follow list order, so the same fees in another order count as
	 * different.
	 */
	@Override
	public int hashCode() {
		return fees.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return fees.equals(((FeePattern) obj).fees);
	}

	@Override
	public String toString() {
		return Joiner.on(SEPARATOR).join(fees);
	}
}
