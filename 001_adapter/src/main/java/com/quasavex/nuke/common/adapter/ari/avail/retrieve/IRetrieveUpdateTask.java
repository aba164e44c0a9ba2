/*
 * Describes one scheduled retrieval for a supplier and hotel: the day window, the stay-length
 * limit, priority, room type and rate plan filters, extra properties and the last retrieval time.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

import java.util.Properties;
import java.util.Set;

import org.joda.time.DateTime;

public interface IRetrieveUpdateTask
{

	String getSupplierCode();

	String getHotelCode();

	Integer getMaxLengthOfStay();

	String getType();

	DateTime getLastRetrievedTime();

	Integer getStartDay();

	Integer getEndDay();

	Integer getPriority();

	Set<String> getRoomTypeCodes();

	Set<String> getRatePlanCodes();

	Properties getProperties();

}
