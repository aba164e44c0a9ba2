/*
 * Computes a cancellation charge for a reservation and renders itself as code and text.
 */
package com.quasavex.nuke.common.adapter.cxl;

import java.math.BigDecimal;

public interface CancelPenalty extends Description {
	public BigDecimal getChargeAmount(ReservationSummary reservation);
}
