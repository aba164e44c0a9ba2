/*
 * Holds the cached value for a room category: an allotment plus rates grouped by adult count in an
 * ordered list multimap. toString encodes "allotment|adults:rate,rate,;adults:rate,;", using NULL
 * for an absent allotment or an empty map, and the String constructor parses that text back.
 */
package com.quasavex.nuke.common.adapter.ari.avail.cache;

import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RoomCategoryValue {
	/**
	 * Parsing matches this placeholder case-sensitively.
	 */
	static final String NULL = "NULL";
	/**
	 * LinkedListMultimap keeps the insertion order of keys and values, so the encoded text is
	 * stable and parsing restores the same order.
	 */
	private ListMultimap<Integer, Rate> occupancyRates =LinkedListMultimap.create();
	private Integer allotment;

	public RoomCategoryValue(Integer allotment, ListMultimap<Integer, Rate> occupancyRates) {
		// A null map keeps the empty default, so occupancyRates is not null after either
		// constructor.
		if (occupancyRates != null) {
			this.occupancyRates = occupancyRates;
		}
		this.allotment = allotment;
	}

	
	public RoomCategoryValue(String data) {
		// Trace: "5|2:100-120,90-110,;1:80-95,;" splits into "5" and the rate text. Rate text uses
		// "-" and never "|", so it stays whole.
		String []allotmentAndRates = data.split("\\|");
		// A non-NULL, non-numeric allotment throws NumberFormatException.
		if(!StringUtils.equals(NULL, allotmentAndRates[0])){
			allotment = Integer.parseInt(allotmentAndRates[0]);
		}
		
		// Text without a "|" throws ArrayIndexOutOfBoundsException here.
		String rates = allotmentAndRates[1];
		if(NULL.equals(rates)){
			return;
		}
		// Continuing the trace, the trailing ";" and "," leave empty pieces that split drops. Key
		// 2 gets rates 100-120 and 90-110, and key 1 gets 80-95.
		for (String strOccupancyRate : rates.split(";")) {
			String adultAndDailyRates[]= strOccupancyRate.split(":");
			Integer adult = Integer.valueOf(adultAndDailyRates[0]);
			String dailyRates[] = adultAndDailyRates[1].split(",");
			for (String dailyRate : dailyRates) {
				// An empty piece from ",," in the middle would produce a Rate with both amounts
				// null.
				Rate rate = new Rate(dailyRate);
				occupancyRates.put(adult, rate);	
			}
		}		
		
	}


	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append(allotment == null ? NULL : allotment).append("|");
		if(occupancyRates.isEmpty()){
			sb.append(NULL);
		}else{
			for (Integer adult : occupancyRates.keySet()) {
				List<Rate> rates =occupancyRates.get(adult);
				if(rates.isEmpty()){
					continue;
				}
				sb.append(adult).append(":");
				for (Rate rate : rates) {
					// Each rate is followed by "," and each adult group by ";". The trailing
					// separators are dropped by String.split when parsing.
					sb.append(rate).append(",");
				}
				sb.append(";");
			}
		}
		return sb.toString();
	}
	/**
	 * Returns the live multimap, so changes made through it alter this object's equality and hash
	 * code.
	 */
	public ListMultimap<Integer, Rate> getOccupancyRates() {
		return occupancyRates;
	}

	public Integer getAllotment() {
		return allotment;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((allotment == null) ? 0 : allotment.hashCode());
		// ListMultimap equality compares each key's rate list in order.
		result = prime * result
				+ ((occupancyRates == null) ? 0 : occupancyRates.hashCode());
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
		RoomCategoryValue other = (RoomCategoryValue) obj;
		if (allotment == null) {
			if (other.allotment != null)
				return false;
		} else if (!allotment.equals(other.allotment))
			return false;
		if (occupancyRates == null) {
			if (other.occupancyRates != null)
				return false;
		} else if (!occupancyRates.equals(other.occupancyRates))
			return false;
		return true;
	}

	
	
}
