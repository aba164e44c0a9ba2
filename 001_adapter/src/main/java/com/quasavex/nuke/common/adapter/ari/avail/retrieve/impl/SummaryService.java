/*
 * Builds a summary string for a retrieve task by appending eleven of its fields in a fixed order
 * with no separators; null fields appear as "null".
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.ISummaryService;

public class SummaryService implements ISummaryService
{
	@Override
	public Object toSummary(IRetrieveUpdateTask task)
	{
		// The order of the appends fixes the text, so reordering them changes every summary
		// produced. The result is a String returned as Object.
		StringBuilder builder = new StringBuilder();
		builder.append(task.getSupplierCode());
		builder.append(task.getHotelCode());
		builder.append(task.getMaxLengthOfStay());
		builder.append(task.getType());
		builder.append(task.getLastRetrievedTime());
		builder.append(task.getStartDay());
		builder.append(task.getEndDay());
		builder.append(task.getPriority());
		builder.append(task.getRoomTypeCodes());
		builder.append(task.getRatePlanCodes());
		builder.append(task.getProperties());
		
		return builder.toString();
	}
}
