/*
 * Holds three nullable occupancy limits and converts them to and from pipe-delimited text.
 * toString writes the text and the String constructor reads it back, both in the same field order:
 * max occupancy, max adults, max children. A null field becomes an empty slot, so limits of four
 * and two with no child limit give "4|2|", and parsing that text restores the same values. equals
 * and hashCode compare all three fields, so a parsed copy equals the instance it was written from.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.domain;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OccupancyPattern {

	private static final String SEPARATOR = "|";

	/**
	 * Marks an empty slot; a field whose slot equals it is left null.
	 */
	private static final String NULL = "";
	
	private Integer maxOccupancy;

	private Integer maxAdult;

	private Integer maxChild;
	
	public OccupancyPattern() {

	}
	
	/**
	 * Blank or null input leaves all three limits null. Otherwise the text must split into at
	 * least three slots, or get(2) throws IndexOutOfBoundsException. Each non-empty slot must be a
	 * decimal integer, or parseInt throws NumberFormatException.
	 */
	public OccupancyPattern(String data) {
		if (StringUtils.isBlank(data)) {
			return;
		}
		
		// Guava's Splitter keeps empty strings by default, so "||" yields three empty slots rather
		// than none.
		Iterable<String> it = Splitter.on(SEPARATOR).split(data);
		
		List<String> occupancyStrings = Lists.newArrayList(it);
		
		String maxOccupancyPart = occupancyStrings.get(0);
		if (!NULL.equals(maxOccupancyPart)) {
			this.maxOccupancy = Integer.parseInt(maxOccupancyPart);
		}
		
		String maxAdultPart = occupancyStrings.get(1);
		if (!NULL.equals(maxAdultPart)) {
			this.maxAdult = Integer.parseInt(maxAdultPart);
		}
		
		String maxChildPart = occupancyStrings.get(2);
		if (!NULL.equals(maxChildPart)) {
			this.maxChild = Integer.parseInt(maxChildPart);
		}
		
	}

	public OccupancyPattern(Integer maxOccupancy, Integer maxAdult, Integer maxChild) {
		super();
		this.maxOccupancy = maxOccupancy;
		this.maxAdult = maxAdult;
		this.maxChild = maxChild;
	}

	public Integer getMaxOccupancy() {
		return maxOccupancy;
	}

	public void setMaxOccupancy(Integer maxOccupancy) {
		this.maxOccupancy = maxOccupancy;
	}

	public Integer getMaxAdult() {
		return maxAdult;
	}

	public void setMaxAdult(Integer maxAdult) {
		this.maxAdult = maxAdult;
	}

	public Integer getMaxChild() {
		return maxChild;
	}

	public void setMaxChild(Integer maxChild) {
		this.maxChild = maxChild;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((maxAdult == null) ? 0 : maxAdult.hashCode());
		result = prime * result + ((maxChild == null) ? 0 : maxChild.hashCode());
		result = prime * result + ((maxOccupancy == null) ? 0 : maxOccupancy.hashCode());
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
		OccupancyPattern other = (OccupancyPattern) obj;
		if (maxAdult == null) {
			if (other.maxAdult != null)
				return false;
		} else if (!maxAdult.equals(other.maxAdult))
			return false;
		if (maxChild == null) {
			if (other.maxChild != null)
				return false;
		} else if (!maxChild.equals(other.maxChild))
			return false;
		if (maxOccupancy == null) {
			if (other.maxOccupancy != null)
				return false;
		} else if (!maxOccupancy.equals(other.maxOccupancy))
			return false;
		return true;
	}	
	
	/**
	 * Both separators are appended even when fields are null, so the output always has three
	 * slots, as the String constructor requires; all nulls give "||".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		if (this.maxOccupancy != null) {
			sb.append(this.maxOccupancy);
		}
		sb.append(SEPARATOR);
		if (this.maxAdult != null) {
			sb.append(this.maxAdult);
		}
		sb.append(SEPARATOR);
		if (this.maxChild != null) {
			sb.append(this.maxChild);
		}
		
		return sb.toString();
	}
	
}
