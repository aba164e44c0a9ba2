/*
 * Charges the sum of a reservation's first few nightly rates and renders itself as "<nights>N", a
 * code CancelPenaltyFactory parses back.
 */
package com.quasavex.nuke.common.adapter.cxl;

import java.math.BigDecimal;

public class NightCancelPenalty implements CancelPenalty {
	private Integer nights;
	
	public NightCancelPenalty() {
	}
	
	public NightCancelPenalty(final Integer nights) {
		this.nights = nights;
	}

	@Override
	public BigDecimal getChargeAmount(ReservationSummary reservation) {
		BigDecimal chargeAmount = BigDecimal.ZERO;
		
		// Stops at the length of the stay: 3 nights over rates [100, 120] sums to only 220.
		for (int i = 0; i < nights && i < reservation.getDailyRates().size(); i++) {
			chargeAmount = chargeAmount.add(reservation.getDailyRates().get(i));
		}

		// Rates with more than two decimal places make setScale(2) throw ArithmeticException,
		// since no rounding mode is given.
		return chargeAmount.setScale(2);
	}

	@Override
	public String toMessage() {
		// One night reads as the first night; any other count uses the plural form.
		if (nights == 1) {
			return "the first night of the booking";
		} else {
			return nights + " nights of the booking";
		}
	}

	@Override
	public String toCode() {
		return nights + "N";
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nights == null) ? 0 : nights.hashCode());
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
		NightCancelPenalty other = (NightCancelPenalty) obj;
		if (nights == null) {
			if (other.nights != null)
				return false;
		} else if (!nights.equals(other.nights))
			return false;
		return true;
	}

}
