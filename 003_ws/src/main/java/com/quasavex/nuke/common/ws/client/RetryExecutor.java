package com.quasavex.nuke.common.ws.client;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * runs the call by the default executor and, when it fails with a retryable
 * {@link WebServiceInvocationException}, waits <tt>interval</tt> seconds and tries again, at most
 * <tt>retry</tt> more times; then the last exception is thrown
 */
public class RetryExecutor implements Executor {
	private static final Log log = LogFactory.getLog(RetryExecutor.class);

	private final Executor executor = new DefaultExecutor();
	private final int retry;
	private final int interval;

	public RetryExecutor(int retry, int interval) {
		this.retry = retry;
		this.interval = interval;
	}

	@Override
	public Object execute(URLWrapper urlWrapper, HttpConnectionContext context, HttpConnectionFactory factory, HttpConnectionTemplate template) {
		for (int times = 0;; times++) {
			try {
				return executor.execute(urlWrapper, context, factory, template);
			} catch (WebServiceInvocationException e) {
				if (times >= retry || !e.getRetryable()) {
					throw e;
				}
				log.warn("retry " + (times + 1) + "/" + retry + " " + urlWrapper + " after " + e.getMessage());
				sleep();
			}
		}
	}

	private void sleep() {
		try {
			Thread.sleep(interval * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
