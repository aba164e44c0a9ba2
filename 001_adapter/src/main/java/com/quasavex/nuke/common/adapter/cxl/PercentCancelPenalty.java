/*
 * Models a cancellation penalty given as a percentage of the reservation total, turned into a
 * charge in cents. Equality is numeric on the percent, like the fixed amount penalty. The percent
 * stays null after the no-argument constructor, and the charge, message and code methods need it
 * set.
 */
package com.quasavex.nuke.common.adapter.cxl;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PercentCancelPenalty implements CancelPenalty {
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	
	private BigDecimal percent;
	
	public PercentCancelPenalty() {
	}
	
	public PercentCancelPenalty(final BigDecimal percent) {
		this.percent = percent;
	}

	public BigDecimal getPercent() {
		return percent;
	}

	@Override
	public BigDecimal getChargeAmount(ReservationSummary reservation) {
		// Multiplies before dividing so only the last step rounds: total 99.99 at 12.5 percent
		// gives 1249.875, then 12.49875, rounded half up to 12.50.
		return reservation.getTotal().multiply(percent).divide(HUNDRED, 2, RoundingMode.HALF_UP);
	}

	@Override
	public String toMessage() {
		// Uses compareTo so 100, 100.0 and 100.00 all print as the full amount.
		if (percent.compareTo(HUNDRED) == 0) {
			return "the full amount of the booking";
		} else {
			return percent.stripTrailingZeros().toPlainString() + "% of the booking amount";
		}
	}

	@Override
	public String toCode() {
		// The "P" suffix tells a percent code apart from a fixed amount code: 12.50 percent gives
		// "12.5P", while a fixed amount of 12.5 gives "12.5".
		return percent.stripTrailingZeros().toPlainString() + "P";
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the zero-stripped value so that percents that compare equal, such as 10 and 10.0,
		// also hash equal.
		result = prime * result + ((percent == null) ? 0 : percent.stripTrailingZeros().hashCode());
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
		PercentCancelPenalty other = (PercentCancelPenalty) obj;
		if (percent == null) {
			if (other.percent != null)
				return false;
		} else if (other.percent == null || percent.compareTo(other.percent) != 0)
			return false;
		return true;
	}

}
