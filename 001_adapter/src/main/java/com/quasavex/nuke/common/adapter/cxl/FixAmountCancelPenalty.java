/*
 * Models a cancellation penalty that charges a fixed amount, whatever the reservation. Equality is
 * numeric, so 50 and 50.00 are the same penalty. The no-argument constructor leaves amount null,
 * and the charge, message and code methods then throw, so the amount must be given before they are
 * used.
 */
package com.quasavex.nuke.common.adapter.cxl;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FixAmountCancelPenalty implements CancelPenalty {
	private BigDecimal amount;
	
	public FixAmountCancelPenalty() {
	}
	
	public FixAmountCancelPenalty(final BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	@Override
	public BigDecimal getChargeAmount(ReservationSummary reservation) {
		// Ignores the reservation and rounds to cents half up, so 12.345 charges 12.35 and 50
		// charges 50.00.
		return amount.setScale(2, RoundingMode.HALF_UP);
	}

	@Override
	public String toMessage() {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	@Override
	public String toCode() {
		// Strips trailing zeros and prints without exponent, so 50.00 gives "50" and 100 gives
		// "100" rather than "1E+2"; unlike the percent code it has no suffix.
		return amount.stripTrailingZeros().toPlainString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Strips trailing zeros before hashing because equals uses compareTo, which treats 50 and
		// 50.00 as equal while their own hash codes differ.
		result = prime * result + ((amount == null) ? 0 : amount.stripTrailingZeros().hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FixAmountCancelPenalty other = (FixAmountCancelPenalty) obj;
		if (amount == null) {
			if (other.amount != null)
				return false;
		} else if (other.amount == null || amount.compareTo(other.amount) != 0)
			return false;
		return true;
	}

}
