/*
 * Decorates an HTTP connection so each execute is timed with the wall clock. The start time,
 * elapsed milliseconds and result code are then handed to a shared status center together with the
 * target URL. Everything else is inherited from the base wrapper.
 */
package com.quasavex.nuke.common.module.ws;

import com.quasavex.nuke.common.ws.client.http.Constant;
import com.quasavex.nuke.common.ws.client.http.HttpConnection;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.quasavex.nuke.common.ws.client.http.impl.HttpConnectionBaseWrapper;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * WrapperHttpConnection.
 */
public class StatusAwareHttpConnection extends HttpConnectionBaseWrapper {
	public static final Log log = Constant.LOG;

	private HttpConnectionStatusCenter httpConnectionStatusCenter;
	private URLWrapper urlWrapper = null;

	public StatusAwareHttpConnection(HttpConnection httpConnection, HttpConnectionStatusCenter httpConnectionStatusCenter, URLWrapper urlWrapper) {
		super(httpConnection);
		this.httpConnectionStatusCenter = httpConnectionStatusCenter;
		this.urlWrapper = urlWrapper;
	}

	public int execute() throws IOException {
		long start = System.currentTimeMillis();
		// If the delegate throws, the exception leaves before accept runs, so only calls that
		// return a result code are recorded.
		int resultCode = super.execute();
		long duration = System.currentTimeMillis() - start;

		/**
		 * Accept status.
		 */
		httpConnectionStatusCenter.accept(urlWrapper, this, start, duration, resultCode);

		return resultCode;
	}
}
