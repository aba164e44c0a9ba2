/*
 * Supplies the wrapped task's hotel code as the lock target of the synchronization executor, so
 * locking is grouped by hotel.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.common.module.concurrent.SynchronizationExecutor;

public class HotelSynchronizationExecutor extends SynchronizationExecutor<ImmutableRetrieveUpdateTaskWrapper>
{

	@Override
	protected Object getLockTarget(ImmutableRetrieveUpdateTaskWrapper parameter)
	{
		return parameter.getTask().getHotelCode();
	}

}
