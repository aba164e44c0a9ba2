/*
 * Sums numeric strings exactly as BigDecimal values, so "1.10" and "2.5" give "3.60". An empty
 * collection gives "0", and null gives the empty value.
 */
package com.quasavex.nuke.common.adapter.res.processer.merge;

import java.math.BigDecimal;
import java.util.Collection;

public class BigDecimalPropertyMergeHandler implements PropertyMergeHandler {

	@Override
	public String merge(Collection<String> values) {
		if (values == null) {
			return EMPTY_VALUE;
		}
		BigDecimal total = BigDecimal.ZERO;
		for (String each : values) {
			BigDecimal eachBigDecimal = new BigDecimal(each);
			total = total.add(eachBigDecimal);
		}
		return total.toString();
	}

}
