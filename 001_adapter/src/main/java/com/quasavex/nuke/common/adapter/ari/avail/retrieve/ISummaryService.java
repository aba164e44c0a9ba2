/*
 * Reduces a task to a summary object, which the task wrapper uses for equality.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

public interface ISummaryService
{

	Object toSummary(IRetrieveUpdateTask task);

}
