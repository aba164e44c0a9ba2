/*
 * Holds a before-tax and an after-tax amount, and either one may be null. toString writes
 * "before-after" and the String constructor parses it, which is how RoomCategoryValue stores rates
 * in its text form.
 */
package com.quasavex.nuke.common.adapter.ari.avail;

import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class Rate {
	private BigDecimal beforeTax;
	private BigDecimal afterTax;

	public Rate(String txt) {
		// Blank text leaves both amounts null.
		if(StringUtils.isBlank(txt)){
			return;
		}
		// Empty pieces are dropped and the rest are trimmed. "100-120" gives 100 and 120, "100"
		// sets only beforeTax, "-120" sets beforeTax to 120, and pieces past the second are
		// ignored.
		Iterable<String> amounts = Splitter.on("-").omitEmptyStrings().trimResults().split(txt);
		Iterator<String> amountsIt = amounts.iterator();
		if(amountsIt.hasNext()){
			beforeTax = toBigDecimal(amountsIt.next());
		}
		
		if(amountsIt.hasNext()){
			afterTax = toBigDecimal(amountsIt.next());
		}
	}
	
	public Rate(BigDecimal beforeTax, BigDecimal afterTax) {
		this.beforeTax = beforeTax;
		this.afterTax = afterTax;
	}

	public BigDecimal getBeforeTax() {
		return beforeTax;
	}

	public BigDecimal getAfterTax() {
		return afterTax;
	}
	
	@Override
	public String toString() {
		// A null amount prints as "null", which toBigDecimal maps back to null, so "null-120"
		// round-trips.
		return beforeTax +"-" + afterTax;
	}
	static BigDecimal toBigDecimal(String amount) {
		// Appending "" turns a null argument into "null", so both null and the text "null" in any
		// case give null. Any other non-numeric text throws NumberFormatException.
		if(StringUtils.equalsIgnoreCase("null", amount + "")){
			return null;
		}
		return new BigDecimal(amount);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// BigDecimal.equals also compares scale, so rates of 1.0 and 1.00 are not equal.
		result = prime * result + ((afterTax == null) ? 0 : afterTax.hashCode());
		result = prime * result + ((beforeTax == null) ? 0 : beforeTax.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Rate other = (Rate) obj;
		if (afterTax == null) {
			if (other.afterTax != null)
				return false;
		} else if (!afterTax.equals(other.afterTax))
			return false;
		if (beforeTax == null) {
			if (other.beforeTax != null)
				return false;
		} else if (!beforeTax.equals(other.beforeTax))
			return false;
		return true;
	}

	
}
