/*
 * Mutable holder of the reservation data the cancellation classes read: the check-in date for
 * condition deadlines and the nightly rates for night-based penalties.
 */
package com.quasavex.nuke.common.adapter.cxl;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;

public class ReservationSummary {
	private LocalDate checkin;
	private BigDecimal total;
	/**
	 * Ordered by night from index 0, since NightCancelPenalty sums from the front. The constructor
	 * and the setter keep the given list itself rather than a copy.
	 */
	private List<BigDecimal> dailyRates;
	
	public ReservationSummary() {
		
	}
	
	public ReservationSummary(final LocalDate checkin, final BigDecimal total, final List<BigDecimal> dailyRates) {
		this.checkin = checkin;
		this.total = total;
		this.dailyRates = dailyRates;
	}

	public LocalDate getCheckin() {
		return checkin;
	}
	public void setCheckin(LocalDate checkin) {
		this.checkin = checkin;
	}
	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public List<BigDecimal> getDailyRates() {
		return dailyRates;
	}

	public void setDailyRates(List<BigDecimal> dailyRates) {
		this.dailyRates = dailyRates;
	}

}
