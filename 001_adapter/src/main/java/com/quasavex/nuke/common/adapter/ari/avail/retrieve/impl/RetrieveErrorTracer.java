/*
 * Reports a failure to the current performance tracer. A categorized exception is reported under
 * its own error code and message. Any other throwable is reported under Unknown with a summary of
 * the throwable.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.common.adapter.exception.CategorizeException;
import com.quasavex.nuke.common.module.performance.log.PerfErrorTracer;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.utils.ThrowableUtils;

public class RetrieveErrorTracer implements PerfErrorTracer
{

	public void trace(Throwable throwable)
	{
		if (throwable instanceof CategorizeException)
		{
			CategorizeException categorizeException = (CategorizeException) throwable;
			PerfTracer.get().error(categorizeException.getErrorCode(), categorizeException.getErrorMessage());
		}
		else
		{
			PerfTracer.get().error("Unknown", ThrowableUtils.getSummary(throwable));
		}
	}

}
