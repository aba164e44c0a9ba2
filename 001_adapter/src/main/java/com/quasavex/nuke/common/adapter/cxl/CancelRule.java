/*
 * Pairs a penalty condition with the penalty it triggers. Ordering uses the condition alone, so
 * two rules with the same condition compare as 0 even when their penalties differ and equals is
 * false. Equality and hashing cover both fields and accept nulls.
 */
package com.quasavex.nuke.common.adapter.cxl;

public class CancelRule implements Comparable, Description {
	private CancelPenaltyCondition cancelPenaltyCondition;
	private CancelPenalty cancelPenalty;
	
	public CancelRule() {
	}
	
	public CancelRule(final CancelPenaltyCondition cancelPenaltyCondition, final CancelPenalty cancelPenalty) {
		this.cancelPenaltyCondition = cancelPenaltyCondition;
		this.cancelPenalty = cancelPenalty;
	}

	public CancelPenaltyCondition getCancelPenaltyCondition() {
		return cancelPenaltyCondition;
	}

	public void setCancelPenaltyCondition(
			CancelPenaltyCondition cancelPenaltyCondition) {
		this.cancelPenaltyCondition = cancelPenaltyCondition;
	}

	public CancelPenalty getCancelPenalty() {
		return cancelPenalty;
	}

	public void setCancelPenalty(CancelPenalty cancelPenalty) {
		this.cancelPenalty = cancelPenalty;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((cancelPenaltyCondition == null) ? 0
						: cancelPenaltyCondition.hashCode());
		result = prime * result
				+ ((cancelPenalty == null) ? 0 : cancelPenalty.hashCode());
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
		CancelRule other = (CancelRule) obj;
		if (cancelPenaltyCondition == null) {
			if (other.cancelPenaltyCondition != null)
				return false;
		} else if (!cancelPenaltyCondition.equals(other.cancelPenaltyCondition))
			return false;
		if (cancelPenalty == null) {
			if (other.cancelPenalty != null)
				return false;
		} else if (!cancelPenalty.equals(other.cancelPenalty))
			return false;
		return true;
	}
	
	public int compareTo(Object o) {
		CancelRule other = (CancelRule) o;
		
		// Needs a non-null condition on both sides.
		return this.cancelPenaltyCondition.compareTo(other.getCancelPenaltyCondition());
	}

	public String toCode() {
		// Condition "6PM2D" plus penalty "1N" gives "6PM2D1N", which parseCancelRule splits again
		// at the first "D".
		return cancelPenaltyCondition.toCode() + cancelPenalty.toCode();
	}

	public String toMessage() {
		// Puts the condition text first, then the penalty text. CancelPolicy.toMessage builds its
		// own wording from the parts and does not call this.
		return cancelPenaltyCondition.toMessage() + ", will be charge " + cancelPenalty.toMessage();
	}

}
