/*
 * Holds a set of changed days and converts it to and from a compact text form: a start date, a
 * pipe, then one digit per day.
 */
package com.quasavex.nuke.common.adapter.ari.change;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

public class ChangePattern implements Serializable {
	private static final long serialVersionUID = 5474603943142883125L;
	private Set<LocalDate> changeDays = Sets.newHashSet();

	public ChangePattern() {
	}

	public ChangePattern(String txt) {
		// Null or blank text gives a pattern with no days.
		if (StringUtils.isBlank(txt)) {
			return;
		}
		// Expects "date|mask" with both parts present. Any character other than '0' at position i
		// marks the start date plus i days, e.g. D|0110 marks D+1 and D+2.
		Iterator<String> it = Splitter.on("|").trimResults().omitEmptyStrings().split(txt).iterator();
		LocalDate firstDate = new LocalDate(it.next());
		String mask = it.next();
		for (int index = 0; index < mask.length(); index++) {
			char c = mask.charAt(index);
			if (c != '0') {
				changeDays.add(firstDate.plusDays(index));
			}
		}
	}

	public ChangePattern(Set<LocalDate> changeDays) {
		if (changeDays != null) {
			this.changeDays.addAll(changeDays);
		}
	}

	public Set<LocalDate> getChangeDays() {
		// Returns a copy, so callers cannot alter this pattern's days.
		return ImmutableSet.copyOf(changeDays);
	}

	public boolean isChanged(LocalDate day) {
		return changeDays.contains(day);
	}

	@Override
	public String toString() {
		// An empty pattern has no start date, so toString throws IllegalStateException for it.
		Preconditions.checkState(!changeDays.isEmpty(), "changes is empty");
		LocalDate minDate = Collections.min(changeDays);
		LocalDate maxDate = Collections.max(changeDays);
		StringBuilder toStringBuilder = new StringBuilder();
		toStringBuilder.append(minDate).append("|");
		// Writes one digit per day from the earliest to the latest day, so {D+1, D+2} prints as
		// D+1|11, and parsing that text gives back the same days.
		while (!minDate.isAfter(maxDate)) {
			toStringBuilder.append(changeDays.contains(minDate) ? 1 : 0);
			minDate = minDate.plusDays(1);
		}
		return toStringBuilder.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ChangePattern)) return false;
		ChangePattern that = (ChangePattern) o;
		return changeDays != null ? changeDays.equals(that.changeDays) : that.changeDays == null;
	}

	@Override
	public int hashCode() {
		return changeDays != null ? changeDays.hashCode() : 0;
	}


}
