/*
 * Ordered sequence of daily change kinds, one per character of a tag string. Equality uses the
 * list, so patterns match only with the same kinds in the same order.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change;

import java.util.ArrayList;
import java.util.List;

public class DailyChangePattern {

	private List<DailyChange> dailyChanges;

	public DailyChangePattern( List<DailyChange> dailyChanges ) {
		// Keeps the caller's list itself, so later changes to it show in this pattern.
		this.dailyChanges = dailyChanges;
	}

	public DailyChangePattern( String data ) {
		dailyChanges = new ArrayList<DailyChange>();

		for ( int i = 0; i < data.length(); ++i ) {
			// A character with no matching tag adds a null entry instead of failing.
			dailyChanges.add( DailyChange.valueOfTag( data.charAt( i ) ) );
		}
	}

	/**
	 * @return the dailyChanges
	 */
	public List<DailyChange> getDailyChanges() {
		return dailyChanges;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( dailyChanges == null ) ? 0 : dailyChanges.hashCode() );
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( getClass() != obj.getClass() ) {
			return false;
		}
		DailyChangePattern other = (DailyChangePattern)obj;
		if ( dailyChanges == null ) {
			if ( other.dailyChanges != null ) {
				return false;
			}
		} else if ( !dailyChanges.equals( other.dailyChanges ) ) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		// One tag per entry, so "RIN" read by the string constructor prints back as "RIN".
		for ( DailyChange dailyChange : dailyChanges ) {
			stringBuffer.append( dailyChange.getTag() );
		}
		return stringBuffer.toString();
	}

}
