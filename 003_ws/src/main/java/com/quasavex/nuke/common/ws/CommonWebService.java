package com.quasavex.nuke.common.ws;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.impl.DefaultHttpConnectionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonWebService {
	public static final Log LOG = LogFactory.getLog(CommonWebService.class);

	private static volatile HttpConnectionFactory httpConnectionFactory = new DefaultHttpConnectionFactory();

	/**
	 * the log of the request and response streams of one alias (client) or servlet path (server)
	 */
	public static Log getStreamLog(String alias) {
		return LogFactory.getLog("StreamLog." + alias);
	}

	/**
	 * the HttpConnectionFactory shared by every client that is not given its own
	 */
	public static HttpConnectionFactory getHttpConnectionFactory() {
		return httpConnectionFactory;
	}

	/**
	 * share another factory (a decorator of the current one, for instance) with every client that is not given its own
	 */
	public static void setHttpConnectionFactory(HttpConnectionFactory factory) {
		httpConnectionFactory = factory;
	}
}
