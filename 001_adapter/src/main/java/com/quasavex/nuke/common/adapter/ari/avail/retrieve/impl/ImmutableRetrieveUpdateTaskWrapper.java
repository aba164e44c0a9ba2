/*
 * Pairs a task with a summary computed once in the constructor. Equality and hash code rest only
 * on that summary, so wrappers of two different tasks with equal summaries count as equal. The
 * summary service must be non-null, since it is called during construction.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.ISummaryService;

public class ImmutableRetrieveUpdateTaskWrapper
{

	protected final IRetrieveUpdateTask task;

	protected final Object immutableSummary;

	public ImmutableRetrieveUpdateTaskWrapper(IRetrieveUpdateTask task, ISummaryService summaryService)
	{
		this.task = task;
		this.immutableSummary = summaryService.toSummary(task);
	}

	public IRetrieveUpdateTask getTask()
	{
		return task;
	}

	public Object getImmutableSummary()
	{
		return immutableSummary;
	}

	/**
	 * Final together with equals, so subclasses keep the summary-based contract. A null summary
	 * hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((immutableSummary == null) ? 0 : immutableSummary.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		ImmutableRetrieveUpdateTaskWrapper other = (ImmutableRetrieveUpdateTaskWrapper) obj;
		if (immutableSummary == null)
		{
			if (other.immutableSummary != null)
			{
				return false;
			}
		}
		else if (!immutableSummary.equals(other.immutableSummary))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return String.format("ImmutableRetrieveUpdateTaskWrapper [task=%s, immutableSummary=%s]", task, immutableSummary);
	}

}
