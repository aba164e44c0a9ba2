/*
 * Contract for handling one batch of failed update tasks per call.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.retry;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;

import java.util.Collection;

public interface IRetryExecutor {
	
	void execute(Collection<UpdateTask> tasks);
}
