/*
 * Turns a task into retrieval criteria and reports whether the task asks for everything.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;

public interface IRetrieveUpdateTaskConvertor
{

	boolean isRetrieveAll(IRetrieveUpdateTask task);

	RetrieveChangeCriteria toCriteria(IRetrieveUpdateTask task);

}
