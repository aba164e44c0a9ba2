/*
 * Represents a cancellation policy as an ordered list of rules plus an optional no-show penalty,
 * and computes what a cancellation or a no-show costs for a reservation. The parse methods build a
 * fresh policy through CancelPolicyParser and leave this instance untouched. getChargeAmount
 * relies on the parser's ordering by scanning the rules from the end. toCode and toMessage join
 * the code or message of each part.
 */
package com.quasavex.nuke.common.adapter.cxl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDateTime;

public class CancelPolicy implements Description {
	/**
	 * Kept in the order CancelPolicyParser enforces: days before check-in descending, then hour
	 * ascending.
	 */
	private List<CancelRule> cancelRules;
	private CancelPenalty noShowPenalty;
	
	public CancelPolicy() {
		
	}
	
	public CancelPolicy(final List<CancelRule> cancelRules, final CancelPenalty noShowPenalty) {
		this.cancelRules = cancelRules;
		this.noShowPenalty = noShowPenalty;
	}

	public List<CancelRule> getCancelRules() {
		return cancelRules;
	}

	public void setCancelRules(List<CancelRule> cancelRules) {
		this.cancelRules = cancelRules;
	}

	public CancelPenalty getNoShowPenalty() {
		return noShowPenalty;
	}

	public void setNoShowPenalty(CancelPenalty noShowPenalty) {
		this.noShowPenalty = noShowPenalty;
	}
	
	public CancelPolicy parse(String cancelPolicyCode) {
		return new CancelPolicyParser().parseCancelPolicy(cancelPolicyCode, null);
	}
	
	public CancelPolicy parse(String cancelPolicyCode, Integer hotelCheckinHour) {
		return new CancelPolicyParser().parseCancelPolicy(cancelPolicyCode, hotelCheckinHour);
	}
	
	/**
	 * Converts a 12-hour check-in time such as "3PM" to 15 before parsing; that hour fills in
	 * conditions whose code gives no hour.
	 */
	public CancelPolicy parse(String cancelPolicyCode, String hotelCheckinTimein12HourSystem) {
		return new CancelPolicyParser().parseCancelPolicy(cancelPolicyCode, ClockConverter.toClockIn24(hotelCheckinTimein12HourSystem));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cancelRules == null) ? 0 : cancelRules.hashCode());
		result = prime * result
				+ ((noShowPenalty == null) ? 0 : noShowPenalty.hashCode());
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
		CancelPolicy other = (CancelPolicy) obj;
		if (cancelRules == null) {
			if (other.cancelRules != null)
				return false;
		} else if (!cancelRules.equals(other.cancelRules))
			return false;
		if (noShowPenalty == null) {
			if (other.noShowPenalty != null)
				return false;
		} else if (!noShowPenalty.equals(other.noShowPenalty))
			return false;
		return true;
	}

	public BigDecimal getChargeAmount(final LocalDateTime cancelDateTime, final ReservationSummary reservation) {
		// Walking backwards meets the condition nearest check-in first, so the latest deadline
		// already passed decides the charge. With 3-day and 1-day rules, cancelling after the
		// 1-day deadline uses the 1-day penalty, cancelling between the two deadlines uses the
		// 3-day penalty, and cancelling before both costs zero. The list must be non-null, and the
		// no-argument constructor leaves it null.
		for (int i = cancelRules.size() - 1; i >= 0; i--) {
			CancelRule cancelRule = cancelRules.get(i);
			if (cancelRule.getCancelPenaltyCondition().isApplicable(cancelDateTime, reservation)) {
				return cancelRule.getCancelPenalty().getChargeAmount(reservation);
			}
		}
		
		return BigDecimal.ZERO;
	}
	
	public BigDecimal getNoShowChargeAmount(final ReservationSummary reservation) {
		return (noShowPenalty != null) ? noShowPenalty.getChargeAmount(reservation) : BigDecimal.ZERO;
	}

	public String getCancelPenaltyDescription() {
		return toMessage();
	}

	public String toCode() {
		List<String> datas = new ArrayList<String>();
		
		final String COMBINE_SYMBOL = "_";
		
		for (CancelRule each : cancelRules) {
			datas.add(each.toCode());
		}
		
		if (noShowPenalty != null) {
			datas.add(noShowPenalty.toCode());
		}
		
		// Joins the rule codes, then the no-show code, with "_". A rule "6PM2D1N" with no-show
		// "2N" gives "6PM2D1N_2N", which the parser splits back because the last unit has no "D".
		return StringUtils.join(datas, COMBINE_SYMBOL);
	}

	public String toMessage() {
		List<String> datas = new ArrayList<String>();
		
		if (CollectionUtils.isEmpty(cancelRules)) {
			// An empty or null rule list is described as "flexible".
			datas.add("flexible");// free
		} else {
			for(int i = 0; i < cancelRules.size(); i++) {
				CancelRule cancelRule = cancelRules.get(i);
				
				StringBuilder stringBuilder = new StringBuilder();
				 
				// Only the first clause gets the subject phrase; later clauses continue the same
				// sentence after ", ".
				if (i == 0) {
					stringBuilder.append("cancellations or changes to bookings for this room ");
				}
				
				stringBuilder.append("will be charged ");
				stringBuilder.append(cancelRule.getCancelPenalty().toMessage());
				stringBuilder.append(" ");
				stringBuilder.append(cancelRule.getCancelPenaltyCondition().toMessage());
				
				datas.add(stringBuilder.toString());
			}
		}
		
		if (noShowPenalty != null) {
			String noShowPenaltyDescription = "if no show, will be charged " + noShowPenalty.toMessage();
			
			datas.add(noShowPenaltyDescription);
		}
		
		String cancelPolicyDescription = StringUtils.join(datas, ", ") + ".";
			
		// Capitalizes only the first letter, so a policy with no rules and no no-show penalty
		// gives "Flexible.".
		return StringUtils.capitalize(cancelPolicyDescription);
	}

}
