/*
 * Decides, task by task, whether the daily form of retrieval applies.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

public interface IRetrieveTypeSetting
{

	boolean isRetrieveDaily(IRetrieveUpdateTask task);

}
